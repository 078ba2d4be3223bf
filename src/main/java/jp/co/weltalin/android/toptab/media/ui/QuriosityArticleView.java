/*
 * Displays one recommended article: setArticle fills the heading, the source with a relative age,
 * an optional image and a NEW icon, while draw paints a translucent pressed highlight over the
 * children. The child views are looked up in onFinishInflate, so setArticle, setVisited and
 * updateDimensions work only on a view inflated from a layout holding those ids. updateDimensions
 * re-applies sizes from dimension resources and can be called again after they change.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop2.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;

public class QuriosityArticleView extends FrameLayout {

    /**
     * These stay null until onFinishInflate runs.
     */
    private ImageView mImage;
    private VisitedTextView mHeading;
    private VisitedTextView mDescriptions;
    private int mPressedColor;
    private View mTextWrapper;
    private View mNewIcon;

    public QuriosityArticleView(Context context) {
        super(context);
        initialize();
    }

    public QuriosityArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public QuriosityArticleView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // View groups skip their own draw by default; without this, the overlay painted in draw
        // would never appear.
        setWillNotDraw(false);

        final TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(
                android.R.attr.colorPressedHighlight, value, true);
        mPressedColor = getResources().getColor(value.resourceId);

        // A fully opaque theme color would hide the row, so alpha 255 is lowered to 0x80 while the
        // RGB bits are kept; for example, 0xFF33B5E5 becomes 0x8033B5E5.
        if ((mPressedColor >>> 24) == 255) {
            mPressedColor = 0x80000000 | (0xFFFFFF & mPressedColor);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.quriosity_article_image);
        mHeading = (VisitedTextView) findViewById(R.id.quriosity_article_heading);
        mDescriptions = (VisitedTextView) findViewById(R.id.quriosity_article_descriptions);
        mTextWrapper = findViewById(R.id.quriosity_article_text_wrapper);
        mNewIcon = findViewById(R.id.quriosity_article_new_icon);
    }

    @Override
    public void draw(Canvas canvas) {
        // The highlight is drawn after super.draw so that it covers the children.
        super.draw(canvas);
        if (isPressed())
            canvas.drawColor(mPressedColor);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Forces a redraw so the overlay appears or clears with the pressed state.
        invalidate();
    }

    /**
     * 現在時刻と記事の時刻を比較しての経過時間を求める
     *
     * @param referenceTime 比較対象の時刻
     * @param now    現在時刻
     */
    private static String getRelativeTime(long referenceTime, long now) {
        String relativeTime;
        // Each step floors by integer division: 5,400,000 ms is 90 minutes, then 1 hour, giving
        // "1時間前", and 30 hours gives "1日前". Anything under 60,000 ms, including a reference time
        // in the future, gives "今", and 7 days or more gives the fixed over-a-week label.
        long dt = now - referenceTime;
        if (dt < 60000L)
            relativeTime = "今";
        else {
            dt /= 60000L;
            if (dt < 60)
                relativeTime = String.valueOf((int) dt) + "分前";
            else {
                dt /= 60;
                if (dt < 24)
                    relativeTime = String.valueOf((int) dt) + "時間前";
                else {
                    dt /= 24;
                    if (dt < 7)
                        relativeTime = String.valueOf((int) dt) + "日前";
                    else
                        relativeTime = "1週間以上前";
                }
            }
        }
        return relativeTime;
    }

    /**
     * 記事に付加すべき更新日付のデータかを判断する
     *
     * @param referenceTime 更新時刻
     * @param now       現在時刻
     */
    private static boolean isNewItem(long referenceTime, long now) {
        boolean ret = false;
        long dt = now - referenceTime;
        // The limit is 1,860,000 ms, that is 31 minutes. An article 30 minutes old (1,800,000 ms)
        // counts as new, and so does a future timestamp.
        if (dt < 1860000L)
            ret = true;
        return ret;
    }

    /**
     * Takes now from the caller so that rows bound in one pass share one reference time;
     * item.pubDate must be non-null.
     */
    void setArticle(QuriosityArticle item, long now) {
        // タイトル
        mHeading.setText(item.title);
        mHeading.setVisited(item.isAlreadyRead);

        // 配信元
        StringBuilder builder = new StringBuilder();
        builder.append(item.copyright).append("  ").append(getRelativeTime(item.pubDate.getTime(), now));
        mDescriptions.setText(builder.toString());
        mDescriptions.setVisited(item.isAlreadyRead);

        // 画像
        final String url = item.imageUrl;
        if (!TextUtils.isEmpty(url)) {
            mImage.setVisibility(VISIBLE);
            // The image is queued on ImageTaskThread with a transparent resource as the third
            // argument.
            ImageTaskThread.enque(url, mImage, android.R.color.transparent);
        } else {
            // Clearing the drawable keeps a reused row from showing a previous article's image.
            mImage.setImageDrawable(null);
            mImage.setVisibility(GONE);
        }

        // NEW Icon
        if (isNewItem(item.pubDate.getTime(), now)) {
            mNewIcon.setVisibility(VISIBLE);
        } else {
            mNewIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Lets callers mark a row as read without rebinding its article.
     */
    void setVisited(boolean visitedFlag) {
        mHeading.setVisited(visitedFlag);
        mDescriptions.setVisited(visitedFlag);
    }

    void updateDimensions() {
        // Every size comes from dimension resources, and each child's params must be
        // MarginLayoutParams for the casts below; reassigning the params triggers a new layout.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.quriosity_article_view_min_height));

        MarginLayoutParams lps = (MarginLayoutParams) mImage.getLayoutParams();
        lps.width = getResources().getDimensionPixelSize(R.dimen.quriosity_article_view_image_width);
        lps.height = getResources().getDimensionPixelSize(R.dimen.quriosity_article_view_image_height);
        mImage.setLayoutParams(lps);

        // heading
        final float headingFontSize = getResources().getDimension(R.dimen.quriosity_article_view_heading_text_size);
        mHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, headingFontSize);

        // descriptions
        final float descriptionFontSize = getResources().getDimension(R.dimen.quriosity_article_view_descriptions_text_size);
        mDescriptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionFontSize);

        MarginLayoutParams descAreaLps = (MarginLayoutParams)mDescriptions.getLayoutParams();
        descAreaLps.topMargin = getResources().getDimensionPixelSize(R.dimen.quriosity_article_view_descriptions_text_margin_top);
        mDescriptions.setLayoutParams(descAreaLps);


        MarginLayoutParams textWrapperLps = (MarginLayoutParams)mTextWrapper.getLayoutParams();
        int padding = getResources().getDimensionPixelSize(R.dimen.quriosity_article_view_text_padding);
        textWrapperLps.leftMargin = padding;
        textWrapperLps.rightMargin = padding;
        mTextWrapper.setLayoutParams(textWrapperLps);
    }
}
