/*
 * Renders a block of related links under a heading, with one inflated row per link showing its
 * title, visited state and optional date. Each row gets a click handler built by ClickListeners.
 * onFinishInflate must run first, since bindLinks uses the inflater and heading view it stores, so
 * the view has to come from XML inflation before binding.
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

import jp.co.weltalin.android.stream.common.model.RelatedLink;
import jp.co.weltalin.android.stream.common.model.RelatedLinks;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.format.DateFormatter;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;

public class CacheRelatedLinkView extends LinearLayout {
    private LayoutInflater inflater;
    private TextView titleView;

    public CacheRelatedLinkView(Context context) {
        super(context);
    }

    public CacheRelatedLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheRelatedLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        // The heading text view is looked up by the caret id.
        this.titleView = (TextView) findViewById(R.id.caret);
    }

    /**
     * Each call appends rows after any existing children, in list order. For example, three links
     * add three rows, and an empty list only sets the heading.
     */
    public void bindLinks(RelatedLinks links, ActionHandler clickListener, VisitedList visitedChecker) {
        this.titleView.setText(links.title);
        List<RelatedLink> linkList = links.links;
        int length = linkList.size();
        for (int i = 0; i < length; i++) {
            RelatedLink link = linkList.get(i);
            View row = this.inflater.inflate(R.layout.item_list_detail_related_links, null);
            VisitedTextView title = (VisitedTextView) row.findViewById(R.id.itemTitle);
            // The whole row takes clicks, not just the title; the title view is passed along with
            // the URL and handler.
            row.setOnClickListener(ClickListeners.create(link.url, title, clickListener));
            title.setText(link.title);
            // Visited state is looked up by the key that VisitedList.toKey derives from the URL.
            title.setVisited(visitedChecker.isVisited(VisitedList.toKey(link.url)));
            TextView dateView = (TextView) row.findViewById(R.id.date);
            // A null or empty date hides the date view. Otherwise the date and time are formatted
            // with the current-date pattern string and the view is made visible.
            if (TextUtils.isEmpty(link.date)) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(DateFormatter.format(link.date, link.time, getResources().getString(R.string.fmt_list_date_current)));
            }
            addView(row);
        }
    }
}
