/*
 * Specialises ArticleView for the standard topics layout by supplying the item text and the view
 * IDs that the base class uses. It also looks up four rows in onFinishInflate, and setRowsVisible
 * switches them from independent flags.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.weltalin.android.stream.common.model.TopicsArticleItem;
import jp.co.weltalin.android.yjtop.R;

public class TopicsArticleView extends ArticleView {

    private View newIconView;
    private View liveIconView;
    private View dateRow;
    private View titleRow;

    public TopicsArticleView(Context context) {
        super(context);
    }

    public TopicsArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicsArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        titleRow = findViewById(R.id.topics_text_section);
        liveIconView = findViewById(2131624712);
        newIconView = findViewById(2131624713);
        dateRow = findViewById(R.id.padding_bottom_view);
    }

    /**
     * Example: (false, true, false, true) shows the new icon, the date row and the title row, and
     * hides the live icon.
     */
    public void setRowsVisible(boolean hideRoot, boolean showDate, boolean showLive, boolean showNew) {
        newIconView.setVisibility(!hideRoot && showNew
                ? View.VISIBLE : View.GONE);

        dateRow.setVisibility(!hideRoot && showDate
                ? View.VISIBLE : View.GONE);

        // The title row shows when showDate or hideRoot is true, so (true, false, false, false)
        // still shows it while the new icon and the date row are hidden.
        titleRow.setVisibility(showDate || hideRoot
                ? View.VISIBLE : View.GONE);

        // The live icon follows showLive alone, whatever hideRoot is.
        liveIconView.setVisibility(showLive
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the standard content text, where the wide variant reads the wide content.
     */
    @Override String getItemText(TopicsArticleItem item) {
        return item.standardContent.text;
    }

    @Override int getTitleViewId() {
        return 2131624708;
    }

    @Override int getImageViewId() {
        return R.id.title_image_view;
    }

    @Override int getDateTimeViewId() {
        return R.id.date_time_view;
    }

    @Override int getIconNewViewId() {
        return R.id.upper_left_icon_view;
    }

    @Override int getIconLiveViewId() {
        return R.id.upper_right_icon_view;
    }
}
