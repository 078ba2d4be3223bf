/*
 * Shows a list of TopLink items as stacked child views, inflating a big, medium or small layout
 * for each item and reporting taps to an optional listener with the item and its position.
 * setTopLinks copies the list, stores it and rebuilds every child. Each child carries its TopLink
 * as its tag, and one shared click listener reads that tag back and uses the child's index as the
 * position.
 */
package jp.co.weltalin.android.yjtop.toplink1st.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.TopLink;
import jp.co.weltalin.android.yjtop.toplink.TopLinkView;

public class TopLink1stView extends LinearLayout {

    public interface OnTopLinkClickListener {
        void onTopLinkClick(TopLink topLink, int position);
    }

    /**
     * Starts as the immutable empty list, which is also stored for a null input, so callers of
     * getTopLinks must not modify the list it returns.
     */
    private List<TopLink> topLinks = Collections.emptyList();

    /**
     * One listener instance is shared by every child, so it finds the tapped item from the clicked
     * view instead of capturing the item.
     */
    private final OnClickListener clickListener = createClickListener();

    OnTopLinkClickListener onItemClickListener;

    public TopLink1stView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TopLink1stView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public List<TopLink> getTopLinks() {
        return topLinks;
    }

    public void setTopLinks(List<TopLink> topLinks) {
        if (topLinks == null) {
            this.topLinks = Collections.emptyList();
        } else {
            // Copied so that later changes to the caller's list cannot make the stored list
            // disagree with the rendered children.
            this.topLinks = new ArrayList<>(topLinks);
        }
        renderTopLinks(this.topLinks);
    }

    private void renderTopLinks(List<TopLink> topLinks) {
        // Clearing first keeps child indexes equal to list indexes: with three items, the second
        // child is at index 1, which matches topLinks.get(1).
        removeAllViews();
        if (!topLinks.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (TopLink item : topLinks) {
                // attachToRoot is false, so inflate returns the item view itself, which is added
                // explicitly only after it is bound and tagged.
                TopLinkView itemView = (TopLinkView) inflater.inflate(layoutFor(item), this, false);
                itemView.bind(item, false);
                itemView.setTag(item);
                itemView.setOnClickListener(clickListener);
                addView(itemView);
            }
        }
    }

    /**
     * The type's code 1 gives big, 2 or 3 give medium, and any other value gives small.
     */
    private int layoutFor(TopLink item) {
        switch (Integer.parseInt(item.getType().value)) {
            case 1:
                return R.layout.toplink1st_list_item_big;
            case 2:
            case 3:
                return R.layout.toplink1st_list_item_medium;
        }
        return R.layout.toplink1st_list_item_small;
    }

    private OnClickListener createClickListener() {
        return new OnClickListener() {

            final TopLink1stView topLinkView = TopLink1stView.this;

            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (topLinkView.onItemClickListener != null) {
                    Object obj = v.getTag();
                    if (obj instanceof TopLink) {
                        TopLink item = (TopLink) obj;
                        int pos = topLinkView.indexOfChild(v);
                        // indexOfChild returns -1 for a view that is no longer in this layout, so
                        // such a click is dropped.
                        if (pos >= 0) {
                            topLinkView.onItemClickListener.onTopLinkClick(item, pos);
                        }
                    }
                }
            }
        };
    }

    public void setOnItemClickListener(OnTopLinkClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
