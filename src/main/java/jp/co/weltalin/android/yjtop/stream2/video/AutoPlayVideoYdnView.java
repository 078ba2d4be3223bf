/*
 * Shows a YDN video ad as a feed card and gives the player base class the ad's playback and
 * ad-play requests. bindAd stores the ad data, page name and ad tag, fills the title, description
 * and sponsor text, and wires the info icon to two listener objects. Taps on the landing, player
 * and text areas each mark the title visited. Then, when a data source and a current ad play
 * request exist, they notify the event listener and forward the request to the data source. The
 * listener objects read the view's dataSource and eventListener fields at call time, so setting
 * those after bindAd still takes effect. isContentVideo reports false for this view.
 */
package jp.co.weltalin.android.yjtop.stream2.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.ads.YJIIconInlineView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.AdUtils;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;
import jp.co.weltalin.android.yjtop.stream2.ads.IIconSetupKt;
import jp.co.weltalin.android.yjtop.video.AdPlayRequest;
import jp.co.weltalin.android.yjtop.video.VideoPlayerView;
import jp.co.weltalin.android.yjtop.video.AdRequestContext;
import jp.co.weltalin.android.yjtop.video.VideoPlaybackRequest;
import jp.co.weltalin.android.yjtop.video.YdnAdPlayRequest;

import jp.co.weltalin.android.ads.listener.AdActionListener;
import jp.co.weltalin.android.ads.listener.OptOutListener;

public class AutoPlayVideoYdnView extends VideoPlayerView {

    VisitedTextView titleView;
    private TextView descriptionView;
    private TextView sponsorView;
    private YJIIconInlineView imarkView;
    private View lpAreaView;
    private View playerAreaView;
    private View textAreaView;
    private View bottomBorderView;
    private View borderView;
    private YdnAdData adData;
    private String pageName;
    private String adTag;

    /**
     * Handles clicks coming from the info icon set up in bindAd; each callback returns early when
     * no data source is set.
     */
    private final AdActionListener adClickListener = new AdActionListener() {
        @Nullable
        private YdnAdPlayRequest getYdnRequest() {

            AdPlayRequest request = getAdPlayRequest();

            if (!(request instanceof YdnAdPlayRequest)) {
                return null;
            }
            return (YdnAdPlayRequest) request;
        }

        // Empty or null URLs are dropped before they reach the data source.
        public void onLinkClick(String imarkUrl) {
            DataSource source = AutoPlayVideoYdnView.this.dataSource;
            if (source == null) {
                return;
            }

            if (TextUtils.isEmpty(imarkUrl)) {
                return;
            }

            source.onAdLinkClick(imarkUrl);
        }

        @Override
        public void onOpen() {
            DataSource source = AutoPlayVideoYdnView.this.dataSource;
            if (source == null) {
                return;
            }

            YdnAdPlayRequest request = getYdnRequest();
            if (request != null) {
                source.onAdShown(request, getPlaybackState());
            }

            EventListener eventListener = AutoPlayVideoYdnView.this.eventListener;
            if (eventListener != null) {
                eventListener.onAdEvent(AutoPlayVideoYdnView.this);
            }
        }

        // Needs bound ad data and a non-empty item URL before forwarding both to the data source.
        public void onInbannerClick(String itemUrl) {
            DataSource source = AutoPlayVideoYdnView.this.dataSource;
            if (source == null) {
                return;
            }

            if (getData() == null) {
                return;
            }

            if (TextUtils.isEmpty(itemUrl)) {
                return;
            }

            source.onInbannerClick(getData(), itemUrl);
        }
    };

    private final OptOutListener videoEventListener = new OptOutListener() {
        @Nullable
        private YdnAdPlayRequest getYdnRequest() {

            AdPlayRequest request = getAdPlayRequest();

            if (!(request instanceof YdnAdPlayRequest)) {
                return null;
            }
            return (YdnAdPlayRequest) request;
        }

        @Override
        public void onOptOut(String optOutUrl) {
            if (AutoPlayVideoYdnView.this.dataSource == null) {
                return;
            }

            if (TextUtils.isEmpty(optOutUrl)) {
                return;
            }

            YdnAdPlayRequest request = getYdnRequest();
            if (request == null) {
                return;
            }

            EventListener eventListener = AutoPlayVideoYdnView.this.eventListener;
            if (eventListener != null) {
                eventListener.onAdEvent(AutoPlayVideoYdnView.this);
            }

            AutoPlayVideoYdnView.this.dataSource.onOptOutUrl(request, optOutUrl, getPlaybackState());
        }
    };

    public AutoPlayVideoYdnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoYdnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isPlayable() {
        // Playable only with a context and ad data. createPlaybackRequest reads adData directly,
        // so it needs bindAd to have run.
        return getContext() != null && adData != null;
    }

    @Override
    protected void markVisited() {
        titleView.setVisited(true);
    }

    @Override
    protected VideoPlaybackRequest createPlaybackRequest() {
        return new VideoPlaybackRequest(
                adData.getAdId(),
                pageName,
                adData);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.stream_item_title);
        descriptionView = findViewById(R.id.stream_ad_description);
        sponsorView = findViewById(R.id.stream_ad_sponsor);
        imarkView = findViewById(R.id.stream_ad_imark);
        lpAreaView = findViewById(R.id.stream_ad_lp_area);
        lpAreaView.setOnClickListener(this::onLpAreaClick);
        playerAreaView = findViewById(R.id.stream_ad_player_area);
        playerAreaView.setOnClickListener(this::onPlayerAreaClick);
        textAreaView = findViewById(R.id.stream_ad_text_area);
        textAreaView.setOnClickListener(this::onTextAreaClick);
        borderView = findViewById(R.id.stream_video_area);
        bottomBorderView = findViewById(R.id.stream_ad_border_bottom);
    }

    /**
     * Marks the title visited before any checks, so it changes even when no data source or ad
     * request exists. The data source is called through onTextAreaClick, the same method the text
     * area uses; only the event listener callback, onLpAreaEvent, tells the two taps apart.
     */
    private void onLpAreaClick(View view) {
        markVisited();

        DataSource dataSource = AutoPlayVideoYdnView.this.dataSource;
        if (dataSource == null) {
            return;
        }

        AdPlayRequest request = getAdPlayRequest();
        if (request == null) {
            return;
        }

        EventListener listener = AutoPlayVideoYdnView.this.eventListener;
        if (listener != null) {
            listener.onLpAreaEvent(AutoPlayVideoYdnView.this);
        }

        dataSource.onTextAreaClick(request, getData(), getPlaybackState());
    }

    /**
     * Unlike the other areas, this passes the view itself along with the request, and no ad data
     * or playback state.
     */
    private void onPlayerAreaClick(View view) {
        markVisited();

        DataSource dataSource = AutoPlayVideoYdnView.this.dataSource;
        if (dataSource == null) {
            return;
        }

        AdPlayRequest request = getAdPlayRequest();
        if (request == null) {
            return;
        }

        EventListener listener = AutoPlayVideoYdnView.this.eventListener;
        if (listener != null) {
            listener.onPlayerAreaEvent(AutoPlayVideoYdnView.this);
        }

        dataSource.onPlayerAreaClick(this, request);
    }

    /**
     * Follows the same order as the landing area: mark visited, check the data source and request,
     * notify the event listener, then forward.
     */
    private void onTextAreaClick(View view) {
        markVisited();

        DataSource dataSource = AutoPlayVideoYdnView.this.dataSource;
        if (dataSource == null) {
            return;
        }

        AdPlayRequest request = getAdPlayRequest();
        if (request == null) {
            return;
        }

        EventListener listener = AutoPlayVideoYdnView.this.eventListener;
        if (listener != null) {
            listener.onTextAreaEvent(AutoPlayVideoYdnView.this);
        }

        dataSource.onTextAreaClick(request, getData(), getPlaybackState());
    }

    @Override
    protected AdPlayRequest createAdPlayRequest(AdRequestContext context) {
        // Builds the ad play request from the bound ad data, the given context and the ad tag,
        // which may be null.
        return new YdnAdPlayRequest(adData, context, adTag);
    }

    @Override
    protected boolean isContentVideo() {
        return false;
    }

    public void bindAd(@NonNull YdnAdData adData, @Nullable String adTag,
                       @NonNull VisitedList visitedList, String pageName, boolean isFeedbackEnabled, boolean isLogin, boolean forceLight) {
        // Visited state is keyed by the ad ID in the caller's list.
        boolean visited = visitedList.isVisited(VisitedList.toKey(adData.getAdId()));
        this.adData = adData;
        this.pageName = pageName;
        this.adTag = adTag;

        AdUtils.AdDisplayText adDisplayText = AdUtils.AdDisplayText.create(adData);
        titleView.setMaxLines(adDisplayText.getMaxLines());
        titleView.setVisited(visited);
        // Integer.MAX_VALUE from AdDisplayText means there is no line limit, so ellipsizing is
        // cleared; any smaller limit truncates the title at its end.
        if (adDisplayText.getMaxLines() == Integer.MAX_VALUE) {
            titleView.setEllipsize(null);
        } else {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        titleView.setText(adDisplayText.getTitle());
        descriptionView.setText(adDisplayText.getDetails());
        sponsorView.setText(this.adData.getCaption());

        // The info icon is set up only when the layout has one. Its ad view group is the text
        // area, which must therefore be a ViewGroup or the cast fails.
        if (imarkView != null) {
            IIconSetupKt.setupIIcon(imarkView, adData, isFeedbackEnabled, isLogin, videoEventListener, forceLight, adClickListener, null);
            imarkView.setAdViewGroup((ViewGroup) textAreaView);
        }

        setYdnDebugViewIfNeeded(adData);
    }

    public void setFontSize(@NonNull FontSizeType fontSize, boolean isReduceFontSize, boolean isLargeTitle) {
        // A large title uses the secondary text dimension, otherwise the primary one;
        // isReduceFontSize is passed to the scale lookup as its resizeSecondary flag.
        setTextSizeScaled(titleView, isLargeTitle ? R.dimen.secondary_text_font_size : R.dimen.primary_text_font_size, fontSize, isReduceFontSize);
    }

    /**
     * Pixel size is the dimension times the scale; for example, a 28px dimension at scale 1.5
     * becomes 42px, set as raw pixels.
     */
    private void setTextSizeScaled(TextView tv, int resId, FontSizeType fontSize, boolean resizeSecondary) {
        float size = fontSize.getScale(resizeSecondary) * tv.getResources().getDimension(resId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public View getImarkAreaView() {
        return imarkView;
    }

    public View getLpAreaView() {
        return lpAreaView;
    }

    public View getPlayerAreaView() {
        return playerAreaView;
    }

    public View getTextAreaView() {
        return textAreaView;
    }

    public YdnAdData getData() {
        return adData;
    }

    public void setBorderLayout(int paddingStart) {
        // Edits the border view's existing layout params in place; they must be MarginLayoutParams
        // for the cast to succeed.
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) borderView.getLayoutParams();
        layout.setMarginStart(paddingStart);
    }

    public void setBottomBorderVisibility(boolean isVisible) {
        if (isVisible) {
            bottomBorderView.setVisibility(View.VISIBLE);
        } else {
            bottomBorderView.setVisibility(View.GONE);
        }
    }

    public View getYDNBottomBorderView() {
        return bottomBorderView;
    }

    private void setYdnDebugViewIfNeeded(YdnAdData adDataModel) {
    }
}
