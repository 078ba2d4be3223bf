package jp.co.weltalin.android.yjtop.stream2.video;

import screen.ScreenSizeParamBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import advertising.AdIdProvider;
import adunit.AdUnitResolver;
import jp.co.weltalin.android.yjtop.Debug;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.ActionTracker;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityVideo;
import jp.co.weltalin.android.yjtop.stream2.all.StreamDislikeListener;
import jp.co.weltalin.android.yjtop.video.AdPlayRequest;
import jp.co.weltalin.android.yjtop.video.VideoPlayerView;
import jp.co.weltalin.android.yjtop.video.VideoUtil;
import playback.AdRequestContext;
import playback.VideoPlaybackRequest;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class AutoPlayVideoContentView extends VideoPlayerView {

    VisitedTextView titleView;
    private TextView cpView;
    private TextView copyrightView;
    private ImageView dislikeView;
    private View adLpArea;
    private View videoArea;
    private View bottomBorderView;
    private QuriosityItem item;
    private String sectionId;
    private String sourceId;
    private boolean canAutoPlay;
    private String sourceScreen;
    private String sourceSection;
    private String displayType;
    /**
     * Built once in the constructor from the screen size and app config, then passed unchanged
     * into the playback request.
     */
    private final String adId;

    private StreamDislikeListener dislikeListener;

    public AutoPlayVideoContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.adId = new ScreenSizeParamBuilder().build(context, DomainRegistry.getInstance().getAppConfig());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // auto play stays on once the video is marked for auto play or has been played
        canAutoPlay = isAutoPlayEligible();
    }

    /**
     * Needs a bound item and throws IllegalStateException when that item has no video; the result
     * is true if either video flag is set.
     */
    private boolean isAutoPlayEligible() {
        QuriosityVideo video = item.getVideo();
        if (video == null) {
            throw new IllegalStateException("isAutoPlay(): no video");
        }
        return video.isAutoPlay() || video.isPlayed();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.stream_item_title);
        cpView = findViewById(R.id.stream_item_cp);
        copyrightView = findViewById(R.id.stream_autoplay_video_copyright);
        adLpArea = findViewById(R.id.stream_autoplay_ad_lp_area);
        videoArea = findViewById(R.id.stream_video_area);
        bottomBorderView = findViewById(R.id.stream_item_border_bottom);
        dislikeView = findViewById(R.id.stream_item_dislike);

        setOnLongClickListener(this::onLongClickItem);
        dislikeView.setOnClickListener(this::onDislikeClick);
    }

    /**
     * Consumes every long click by returning true, even when no item is bound or no
     * transitRemoteDataSource is set, in which case nothing is forwarded. The item field is copied
     * to a local first, so the null check and the call see the same object.
     */
    private boolean onLongClickItem(View v) {
        QuriosityItem item = this.item;
        if (item == null) {
            return true;
        }

        if (transitRemoteDataSource == null) {
            return true;
        }

        transitRemoteDataSource.onItemClick(item);

        return true;
    }

    /**
     * Does nothing unless both a dislike listener and an item are present; the local copies keep
     * the checked values for the call.
     */
    private void onDislikeClick(View v) {
        StreamDislikeListener dislikeListener = this.dislikeListener;
        if (dislikeListener == null) {
            return;
        }

        QuriosityItem item = this.item;
        if (item == null) {
            return;
        }

        dislikeListener.onDislike(item);
    }

    @Override
    public boolean q(jp.co.weltalin.android.ymlv.f_2 videoView) {
        if (getParent() == null) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean isAutoPlayAllowed() {
        return canAutoPlay;
    }

    public void setCanAutoPlay(boolean canAutoPlay) {
        this.canAutoPlay = canAutoPlay;
    }

    @Override
    protected boolean isPlayable() {
        return getContext() != null && item != null;
    }

    @Override
    protected void markVisited() {
        titleView.setVisited(true);
    }

    @Override
    protected VideoPlaybackRequest createPlaybackRequest() {
        if (item == null) {
            throw new IllegalStateException("no item");
        }
        QuriosityVideo video = item.getVideo();
        if (video == null) {
            throw new IllegalStateException("no video.");
        }

        boolean testMode = DomainRegistry.getInstance().getAppConfig().isAdTestMode();
        AdIdProvider adIdProvider = new AdIdProvider(getContext());
        // A null advertiser ID is sent as an empty string, while a missing video image is sent as
        // a null URL.
        String idForAdvertiser = adIdProvider.getAdId();

        if (AdUnitResolver.getAdUnitId(item.getServiceId(), testMode) == null) {
            throw new IllegalStateException("no adUnitId");
        }

        return new VideoPlaybackRequest(
                video.getContentsId(),
                sectionId,
                "YOUR_APP_ID",
                (idForAdvertiser != null ? idForAdvertiser : ""),
                DomainRegistry.getInstance().getSessionManager().getSessionId(),
                adId,
                video.getImage() != null ? video.getImage().getUrl() : null,
                null,
                video.getTime(),
                "toppage",
                sourceId,
                getContext().getPackageName(),
                307200,
                9000,
                VideoUtil.getConnectionType(getContext()),
                testMode);
    }

    @Override
    protected AdPlayRequest createAdPlayRequest(AdRequestContext context) {
        return new MyTrainScheduleDataSource(item, context, sourceScreen, sourceSection, displayType);
    }

    public ImageView getDislike() {
        return dislikeView;
    }

    public void setDislikeVisible(boolean isVisible) {
        dislikeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows either the ad landing area or the video area, never both: true for isAdView makes the
     * ad area VISIBLE and the video area GONE. The bottom border is set independently.
     */
    public void setAreaVisibility(boolean isAdView, boolean isBorderVisible) {
        adLpArea.setVisibility(isAdView ? View.VISIBLE : View.GONE);
        videoArea.setVisibility(isAdView ? View.GONE : View.VISIBLE);

        bottomBorderView.setVisibility(isBorderVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinding overwrites all stored context, including canAutoPlay, so a value set earlier
     * through setCanAutoPlay is replaced. The title's visited state comes from ActionTracker,
     * keyed by the article ID.
     */
    public void bindItem(@NonNull QuriosityItem item, @Nullable String sectionId, String sourceId,
                         boolean canAutoPlay, String sourceScreen, String sourceSection, String displayType,
                         @Nullable DomainRegistry appContainer) {
        this.item = item;
        this.sectionId = sectionId;
        this.sourceId = sourceId;
        this.canAutoPlay = canAutoPlay;
        this.sourceScreen = sourceScreen;
        this.sourceSection = sourceSection;
        this.displayType = displayType;

        titleView.setText(item.getTitle());
        titleView.setVisited(ActionTracker.getInstance().isVisited(VisitedList.toKey(item.getArticleId())));
        cpView.setText(item.getCp());

        QuriosityVideo video = item.getVideo();
        if (video != null && !TextUtils.isEmpty(video.getCopyright())) {
            copyrightView.setText(video.getCopyright());
            copyrightView.setVisibility(View.VISIBLE);
        } else {
            copyrightView.setVisibility(View.GONE);
        }

        // A null appContainer falls back to the global DomainRegistry instance.
        setDigestDebugViewIfNeeded(Objects.isNull(appContainer) ? DomainRegistry.getInstance() : appContainer);
    }

    public void setFontSize(FontSizeType fontSizeType, boolean resizeSecondary) {
        setTextSizeScaled(titleView, R.dimen.primary_text_font_size, fontSizeType, resizeSecondary);
    }

    public QuriosityItem getQuriosityItem() {
        return this.item;
    }

    public void setStreamDislikeListener(StreamDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    /**
     * Scales the dimension resource, read in pixels, by the font-size factor. For example, a 30px
     * dimension with a scale of 1.2 gives 36px, which is applied as raw pixels so no further
     * density conversion happens.
     */
    private void setTextSizeScaled(TextView tv, int resId, FontSizeType fontSize, boolean resizeSecondary) {
        float size = fontSize.getScale(resizeSecondary) * tv.getResources().getDimension(resId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static final String TAG_DEBUG_DIGEST = "DEBUG_DIGEST_VIEW";

    /**
     * Acts only in debug builds. The label is found by its tag, so repeated binds reuse one
     * TextView instead of adding another. It is removed when digest debugging is off or
     * displayType is not "digest"; displayType must already be stored, which bindItem does before
     * calling this.
     */
    private void setDigestDebugViewIfNeeded(DomainRegistry appContainer) {
        if (!Debug.INSTANCE.isDebugBuild()) {
            return;
        }

        View view = findViewWithTag(TAG_DEBUG_DIGEST);
        if (appContainer.getServices().getDebugSettings().isDigestDebug()
                && Objects.equals(displayType, "digest")) {

            TextView tv = view instanceof TextView ? (TextView) view : null;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setTag(TAG_DEBUG_DIGEST);
                addView(tv);

                tv.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.gray_4));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tertiary_text_font_size));
                tv.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.END;
                tv.setLayoutParams(layoutParams);
            }
            tv.setText("AutoPlayVideoContentView: Digest");
        } else {

            if (view != null) {
                removeView(view);
            }
        }
    }
}
