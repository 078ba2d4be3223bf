/*
 * Shows the first image-campaign notice as a tappable image, scaled to the view's width, with its
 * title in a text view beneath or beside it as the layout places it. A data-store listener
 * registered under a fixed id calls update(). A start event records LOADING and hides the view,
 * while a failure or change event records DONE and re-reads the provider. mStatus carries the last
 * state between store events, onResume and width changes. A tap sends a notice signal with the
 * article id and opens its URL in the browser activity, and draw() tints the whole view while it
 * is pressed.
 */
package jp.co.weltalin.android.toptab.home.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.NoticeArticle;
import jp.co.weltalin.android.yjtop2.provider.NoticeProvider;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;

public class ImageCampaignView extends LinearLayout implements ToptabModule {
    private static final String TAG = ImageCampaignView.class.getSimpleName();

    enum Status {
        LOADING, DONE
    }

    private boolean mUseSmaller;

    private Status mStatus;
    private ImageView mImageView;
    private TextView mTextView;
    private DataStoreReceiver.ForegroundStoreChangeListener mStoreChangeListener;

    private int mDefaultImageWidth;
    private int mDefaultImageHeight;

    private int mPressedColor;

    public ImageCampaignView(final Context context) {
        super(context);

        initialize(context);
    }

    public ImageCampaignView(final Context context,
                             final AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public ImageCampaignView(final Context context,
                             final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    private void initialize(final Context context) {
        // Without clearing this flag, a ViewGroup's own draw() may be skipped, and the pressed
        // tint would never appear.
        setWillNotDraw(false);

        // レイアウトのインスタンス化
        LayoutInflater.from(context).inflate(R.layout.toptab_home_image_campaign, this);

        // Beginning as LOADING means a non-forced onResume keeps the view hidden until the store
        // has reported.
        mStatus = Status.LOADING;
        mImageView = (ImageView) findViewById(R.id.toptab_home_image_campaign_image);
        mTextView = (TextView) findViewById(R.id.toptab_home_image_campaign_text);
        // The context must be an Activity; the listener is created once so that the same instance
        // can be removed later.
        mStoreChangeListener = createForegroundStoreChangeListener((Activity) context);

        mPressedColor = getResources().getColor(R.color.toptab_common_listitem_pressed_background);
        mUseSmaller = useSmaller();
    }

    @Override
    public void onResume(boolean force) {
        // force re-reads the provider as DONE; otherwise the last recorded status is applied
        // again.
        update(force ? Status.DONE : mStatus);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void bindStoreChange() {
        DataStoreReceiver.addListener(-903, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        // This must mirror bindStoreChange with the same id and listener instance, or the listener
        // stays registered.
        DataStoreReceiver.removeListener(-903, mStoreChangeListener);
    }

    @Override
    public void onWindowWidthChanged(final int orientationState) {
        mUseSmaller = useSmaller();

        // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling it
        // by density a second time.
        float textSize = getResources().getDimension(R.dimen.toptab_home_image_campaign_text_text_size);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Re-running update picks the small or big image for the new configuration and recomputes
        // the scaled size.
        update(mStatus);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The image height follows the notice's aspect ratio. For example, a default size of
        // 600x300 px at a width of 1000 gives 500 px, and ceil rounds any fraction up.
        final int height = (int) Math.ceil((float) width / mDefaultImageWidth * mDefaultImageHeight);

        final int imageWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int imageHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mImageView.measure(imageWidthSpec, imageHeightSpec);
        // The view's height is the exact image height added to the height measured by
        // super.onMeasure.
        setMeasuredDimension(getMeasuredWidth(), height + getMeasuredHeight());
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        if (isPressed()) {
            // The tint is painted after the children, so it lies over the image and the text.
            canvas.drawColor(mPressedColor);
        }
    }

    final void update(final Status status) {
        mStatus = status;

        // The list is fetched on each call; when the status is LOADING, its contents are ignored.
        final List<NoticeArticle> noticeArticles = NoticeProvider.getImageCampaignArticles();
        //通信開始後は直ぐにLoading状態にしておく。
        if (mStatus == Status.LOADING) {
            // While loading, the view is hidden even if articles from before are still cached.
            updateWithoutNotice();
        } else if (noticeArticles == null || noticeArticles.size() == 0) {
            updateWithoutNotice();
        } else {
            updateWithNotices(noticeArticles);
        }
    }

    private void updateWithNotices(final List<NoticeArticle> noticeArticles) {
        setVisibility(VISIBLE);

        // Only the first article is displayed.
        final NoticeArticle noticeArticle = noticeArticles.get(0);
        
        // The title is set before the image so that both show the same article.
        mTextView.setText(noticeArticle.title);

        final String imageUrl;
        final int imageWidth;
        final int imageHeight;
        if (mUseSmaller) {
            imageUrl = noticeArticle.smallImageUrl;
            imageWidth = noticeArticle.smallImageWidth;
            imageHeight = noticeArticle.smallImageHeight;
        } else {
            imageUrl = noticeArticle.bigImageUrl;
            imageWidth = noticeArticle.bigImageWidth;
            imageHeight = noticeArticle.bigImageHeight;
        }

        float density = getResources().getDisplayMetrics().density;
        // The dp-based sizes become pixels through density, truncated toward zero. For example,
        // 300x150 at density 1.5 gives 450x225.
        mDefaultImageWidth = (int) (imageWidth * density);
        mDefaultImageHeight = (int) (imageHeight * density);

        // The image is loaded through ImageTaskThread, with the placeholder color shown until it
        // is ready.
        ImageTaskThread.enque(imageUrl, mImageView, R.color.toptab_home_image_campaign_placeholder_color);
        // A new listener captures this article's id and URL, so taps follow the latest update.
        setOnClickListener(createOnClickListener(noticeArticle.id, noticeArticle.url));
    }

    private void updateWithoutNotice() {
        // GONE frees the layout space, unlike INVISIBLE.
        setVisibility(GONE);
    }

    private boolean useSmaller() {
        return getResources().getBoolean(R.bool.toptab_home_notice_use_small_image);
    }

    private DataStoreReceiver.ForegroundStoreChangeListener createForegroundStoreChangeListener(final Activity activity) {
        return new DataStoreReceiver.ForegroundStoreChangeListener(activity) {
            @Override
            protected void handleStoreStartUpdate(int id) {
                update(Status.LOADING);
            }

            @Override
            protected void handleStoreFailed(int id, ErrorModel error) {
                update(Status.DONE);
            }

            @Override
            protected void handleStoreChange(int id) {
                update(Status.DONE);
            }
        };
    }

    private OnClickListener createOnClickListener(final int id, final String url) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                YJASrdService.sendRdsigHomeNotice(YJASrdService.TOPTAB_HOME_NOTICE_TYPE_CAMPAIGN, id);
                YJATabBrowserActivity2.start((Activity) getContext(), url);
            }
        };
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);
        // invalidate makes draw() run again so that the pressed tint appears or clears right away.
        invalidate();
    }
}
