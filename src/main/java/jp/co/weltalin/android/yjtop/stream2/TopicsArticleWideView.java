/*
 * Specialises ArticleView for the wide topics layout. It supplies the wide content text and the
 * wide title, image and date view IDs, and shares the icon IDs with the standard variant.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.weltalin.android.stream.common.model.TopicsArticleItem;
import jp.co.weltalin.android.yjtop.R;

public class TopicsArticleWideView extends ArticleView {

    public TopicsArticleWideView(Context context) {
        super(context);
    }

    public TopicsArticleWideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicsArticleWideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads wideContent, so items bound here need that content present.
     */
    @Override String getItemText(TopicsArticleItem item) {
        return item.wideContent.text;
    }

    @Override int getTitleViewId() {
        return R.id.title_view_wide;
    }

    @Override int getImageViewId() {
        return R.id.title_image_view_wide;
    }

    @Override int getDateTimeViewId() {
        return R.id.date_time_view_wide;
    }

    @Override int getIconNewViewId() {
        return R.id.upper_left_icon_view;
    }

    @Override int getIconLiveViewId() {
        return R.id.upper_right_icon_view;
    }
}
