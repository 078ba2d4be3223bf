/*
 * Shows one photo article as an image with a caption and a credit line, plus loading and failed
 * overlays. layout() picks the state, and layoutPhoto() fills in the text, picks a color by read
 * state, and stores the article's aspect ratio and its size in pixels. It then queues the image
 * URL with ImageTaskThread. A layout-change listener on the image wrapper reads those stored
 * fields to position the image, caption and credit by hand. Until layoutPhoto() has set a nonzero
 * aspect ratio, that listener does nothing.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.PhotoNewsArticle;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;

public class TopicsPageView extends TopicsAbstractPageView {

    /**
     * Cap on each side of the placed image, in dp; at a density of 2.0 it becomes 800 px.
     */
    private static final int IMAGE_MAX_DIM_DP = 400;
    ImageView mImage;
    TextView mImageDesc;
    TextView mImageAuth;
    private View mImageLoadingView;
    private View mImageFailedView;
    private float mDensity;
    int mImageMaxDim;
    float mImageAspectRatio;
    int mImageWidth;
    int mImageHeight;

    public TopicsPageView(Context context) {
        super(context);
        initialize();
    }

    public TopicsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TopicsPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected List getClickableIds() {
        List clickableIds = new ArrayList();
        clickableIds.add(R.id.topics_page_image_wrapper);
        return clickableIds;
    }

    protected void initialize() {
        inflate(getContext(), R.layout.topics_page_photo, this);
        super.initialize();

        mImage = (ImageView)findViewById(R.id.topics_page_image);
        mImageDesc = (TextView)findViewById(R.id.topics_page_image_desc);
        mImageAuth = (TextView)findViewById(R.id.topics_page_image_auth);
        mImageLoadingView = findViewById(R.id.topics_page_image_loading);
        mImageFailedView = findViewById(R.id.topics_page_image_failed);
        // A ratio of zero means no article has been laid out, and the wrapper listener returns
        // early on it.
        mImageAspectRatio = 0;
        mDensity = getResources().getDisplayMetrics().density;
        mImageMaxDim = (int)(mDensity * IMAGE_MAX_DIM_DP);
        mImageWidth = 0;
        mImageHeight = 0;
        View wrapper = findViewById(R.id.topics_page_image_wrapper);
        wrapper.addOnLayoutChangeListener(createImageWrapperOnLayoutChange());
    }

    /**
     * Returns true only after layoutPhoto runs. It returns false when the base refuses the data,
     * while loading, or when the article is null or has an empty URL.
     */
    public boolean layout(TopicsView.SectionData data) {
        if (!super.layout(data)) {
            return false;
        }

        if (data.isPhotoLoading) {
            mImageLoadingView.setVisibility(View.VISIBLE);
            mImageFailedView.setVisibility(View.GONE);
            return false;
        } else {
            PhotoNewsArticle article = data.photoArticle;
            if (article == null || "".equals(article.url)) {
                mImageLoadingView.setVisibility(View.GONE);
                mImageFailedView.setVisibility(View.VISIBLE);
                return false;
            } else {
                // On this path isPhotoLoading is always false, and layoutPhoto does not read the
                // flag.
                layoutPhoto(data.isPhotoLoading, data.photoArticle);
            }
        }

        return true;
    }

    /**
     * Read articles get the built_in_listRow color for both text lines; unread ones get the
     * primary text color.
     */
    public void layoutPhoto(boolean isPhotoLoading, PhotoNewsArticle article) {
        Resources res = getResources();
        int color;
        if (article.isAlreadyRead) {
            color = R.color.built_in_listRow;
        } else {
            color = R.color.common_textcolor_primary;
        }

        mImageLoadingView.setVisibility(View.GONE);
        mImageFailedView.setVisibility(View.GONE);
        mImageDesc.setText(article.title);
        mImageDesc.setTextColor(res.getColor(color));
        mImageAuth.setText(article.copyright);
        mImageAuth.setTextColor(res.getColor(color));
        // Float division keeps the fraction: a 640x480 article gives 1.333. At density 2.0 the
        // sizes below become 1280x960 px.
        mImageAspectRatio = (float)article.width / article.height;
        mImageWidth = (int)(article.width * mDensity);
        mImageHeight = (int)(article.height * mDensity);

        ImageTaskThread.enque(article.url, mImage, R.color.bg_noimage_mobile);
    }

    // Centers the image in the wrapper, scaled down to fit, with the caption and credit below it
    private OnLayoutChangeListener createImageWrapperOnLayoutChange() {
        // Runs after each layout of the wrapper and overrides the children's positions with
        // coordinates computed from the stored article size.
        return new OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View imageWrapper = v;

                if (mImageAspectRatio == 0) {
                    return;
                }

                int layoutWidth = imageWrapper.getWidth() - imageWrapper.getPaddingLeft() - imageWrapper.getPaddingRight();
                int layoutHeight = imageWrapper.getHeight() - imageWrapper.getPaddingTop() - imageWrapper.getPaddingBottom();

                int descWidth = mImageDesc.getWidth();
                int descHeight = mImageDesc.getHeight();
                FrameLayout.LayoutParams descParams = (FrameLayout.LayoutParams)mImageDesc.getLayoutParams();

                int authWidth = mImageAuth.getWidth();
                int authHeight = mImageAuth.getHeight();
                FrameLayout.LayoutParams authParams = (FrameLayout.LayoutParams)mImageAuth.getLayoutParams();

                int imageAreaWidth = layoutWidth;
                // The image area is what is left of the inner height after the caption and credit
                // heights and all four of their vertical margins. For example, 1000 px inner
                // height minus 100 px of caption and 60 px of credit with no margins leaves 840
                // px.
                int imageAreaHeight = layoutHeight - descHeight - descParams.topMargin - descParams.bottomMargin -
                        authHeight - authParams.topMargin - authParams.bottomMargin;
                int imageAreaMaxWidth = Math.min(imageAreaWidth, mImageMaxDim);
                int imageAreaMaxHeight = Math.min(imageAreaHeight, mImageMaxDim);

                int imageWidth;
                int imageHeight;
                int imageLeft;
                int imageTop;
                float maxImageAspectRatio = (float)imageAreaMaxWidth / imageAreaMaxHeight;
                // Three cases. If the pixel size fits within the caps, the natural size is used.
                // If the area is wider in shape than the image, height bounds it. Otherwise width
                // bounds it. Example: caps 800x600 (ratio 1.333) with a 1280x960 image (ratio
                // 1.333) does not fit, and the ratios are equal, so the else branch gives 800x600.
                if (mImageWidth <= imageAreaMaxWidth && mImageHeight <= imageAreaMaxHeight) {
                    // effective size fits in the image-max size
                    imageWidth = mImageWidth;
                    imageHeight = mImageHeight;
                } else if (maxImageAspectRatio > mImageAspectRatio){
                    imageWidth = (int)(imageAreaMaxHeight * mImageAspectRatio);
                    imageHeight = imageAreaMaxHeight;
                } else {
                    imageWidth = imageAreaMaxWidth;
                    imageHeight = (int)(imageAreaMaxWidth / mImageAspectRatio);
                }
                // Centers the image in the whole image area, not the capped area. A narrow image
                // bounded by the 400 dp cap therefore still sits in the middle of a wider wrapper.
                imageLeft = (imageAreaWidth - imageWidth) / 2;
                imageTop = (imageAreaHeight - imageHeight) / 2;
                mImage.layout(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);

                int descLeft = 0;
                // The caption starts at the left edge, one top margin below the image's bottom.
                int descTop = imageTop + imageHeight + descParams.topMargin;
                mImageDesc.layout(descLeft, descTop, descLeft + descWidth, descTop + descHeight);

                int authLeft = 0;
                // The credit starts below the caption, skipping the caption's bottom margin and
                // its own top margin.
                int authTop = descTop + descHeight + descParams.bottomMargin + authParams.topMargin;
                mImageAuth.layout(authLeft, authTop, authLeft + authWidth, authTop + authHeight);

                return;
            }
        };
    }
}
