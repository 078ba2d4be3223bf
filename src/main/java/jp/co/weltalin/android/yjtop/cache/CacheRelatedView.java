/*
 * Builds one titled section of a cached page: a header text above a vertical stack of rows, each
 * inflated from a layout, filled from one model entry and appended to the list container.
 * CacheView inflates this view and calls one of the three show methods, which picks the section
 * title and the row kind. The rows are link rows bound by CacheRelatedLinkView, plain history
 * rows, or related-article rows with an optional thumbnail. onFinishInflate must have run before
 * any show call.
 */
package jp.co.weltalin.android.yjtop.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.stream.common.model.RelatedItem;
import jp.co.weltalin.android.stream.common.model.RelatedLinks;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.format.DateFormatter;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;

public class CacheRelatedView extends LinearLayout {

    /**
     * Resolved in onFinishInflate and null until then, so an instance built in code without
     * inflation cannot use the show methods.
     */
    private LayoutInflater inflater;

    private TextView titleView;
    private LinearLayout listContainer;

    public CacheRelatedView(Context context) {
        super(context);
    }

    public CacheRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheRelatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        titleView = (TextView) findViewById(R.id.container_title);
        listContainer = (LinearLayout) findViewById(R.id.container_list);
    }

    /**
     * Appends one CacheRelatedLinkView per entry in list order. Rows are only ever added, so a
     * second call stacks more rows under the first.
     */
    public void showLinks(List<RelatedLinks> list, ActionHandler handler, VisitedList visitedChecker) {

        titleView.setText(getResources().getText(R.string.detail_section_title_links));

        CacheRelatedLinkView itemView;
        for (int i = 0, size = list.size(); i < size; i++) {
            // With a null parent the row's XML root layout params are dropped and addView supplies
            // the container's defaults; the cast requires the layout root to be a
            // CacheRelatedLinkView.
            itemView = (CacheRelatedLinkView) inflater.inflate(R.layout.view_cache_linkitem, null);
            itemView.bindLinks(list.get(i), handler, visitedChecker);
            listContainer.addView(itemView);
        }

    }

    public void showItems(List<RelatedItem> list, ImageLoader imageLoadListener, ActionHandler handler, VisitedList visitedChecker) {

        titleView.setText(getResources().getText(R.string.detail_section_title_relation));

        for (int i = 0, size = list.size(); i < size; i++) {
            View itemView = createItemView(list.get(i), R.layout.view_cache_relationentry, imageLoadListener, handler, visitedChecker);
            listContainer.addView(itemView);
        }

        // Only this method and showEntries give the container a fixed id, so the related-items and
        // history lists can be told apart by id.
        listContainer.setId(R.id.container_related_items);
    }

    public void showEntries(List<RelatedItem> list, ActionHandler handler, VisitedList visitedChecker) {

        titleView.setText(getResources().getText(R.string.detail_section_title_histories));

        RelatedItem item;
        for (int i = 0, size = list.size(); i < size; i++) {
            item = list.get(i);
            listContainer.addView(createSimpleItemView(item, handler, visitedChecker));
        }

        listContainer.setId(R.id.container_related_histories);
    }

    /**
     * History row: a clickable title marked visited or not, and a date line that is always shown,
     * unlike the hideable brand/date line of createItemView.
     */
    private View createSimpleItemView(RelatedItem item, ActionHandler handler, VisitedList visitedChecker) {
        View itemView = inflater.inflate(R.layout.view_cache_historyentry, null);

    	/* タイトル */
        VisitedTextView titleView = (VisitedTextView) itemView.findViewById(R.id.content_title);
        itemView.setOnClickListener(ClickListeners.create(item.url, titleView, handler));
        titleView.setText(item.title);
        titleView.setVisited(visitedChecker.isVisited(VisitedList.toKey(item.url)));

    	/* 日付 */
        TextView dateView = (TextView) itemView.findViewById(R.id.content_date);
        String dateText = DateFormatter.formatDate(item.date, getResources().getString(R.string.detail_text_date));
        dateView.setText(dateText);
        return itemView;
    }

    private View createItemView(RelatedItem item, int layoutResId, ImageLoader imageLoadListener, ActionHandler handler, VisitedList visitedChecker) {
        View itemView = inflater.inflate(layoutResId, null);

    	/* タイトル */
        VisitedTextView titleView = (VisitedTextView) itemView.findViewById(R.id.content_title);
        itemView.setOnClickListener(ClickListeners.create(item.url, titleView, handler));
        titleView.setText(item.title);
        titleView.setVisited(visitedChecker.isVisited(VisitedList.toKey(item.url)));

    	/* ブランド・日付 */
        TextView dateView = (TextView) itemView.findViewById(R.id.content_related_date);
        String dateText = DateFormatter.formatBrandAndDate(item.brand, item.date, getResources().getString(R.string.detail_text_brand_date));
        // Whenever the formatter returns null or empty text, the line is hidden instead of leaving
        // a blank gap.
        if (TextUtils.isEmpty(dateText)) {
            dateView.setVisibility(GONE);
        } else {
            dateView.setVisibility(VISIBLE);
            dateView.setText(dateText);
        }

    	/* サムネイル */
        View imageContainer = itemView.findViewById(R.id.content_related_image_container);

        // The image container is optional in the row layout; without it the whole thumbnail step
        // is skipped.
        if (imageContainer != null) {
            NetworkImageView thumbnailView = (NetworkImageView) itemView.findViewById(R.id.content_related_image);
            // The thumbnail shows only when a loader was passed and the item has an image that
            // reports itself valid; any other case hides the container.
            if (imageLoadListener == null || item.image == null || !item.image.isValid()) {
                imageContainer.setVisibility(GONE);
            } else {
                imageContainer.setVisibility(VISIBLE);
                thumbnailView.setImageUrl(item.image.url, imageLoadListener);
            }
        }

        return itemView;
    }

}
