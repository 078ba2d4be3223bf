package jp.co.weltalin.android.yjtop.cache;

import android.view.View;

import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;

/**
 * The click listener of a link in the saved article: a tap counts the link as visited (its title,
 * where there is one, is shown so at once) and hands its page to the handler.
 */
final class ClickListeners {

    private ClickListeners() {
    }

    static View.OnClickListener create(final String url, final VisitedTextView titleView, final ActionHandler handler) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitedList.getInstance().add(VisitedList.toKey(url));
                if (titleView != null) {
                    titleView.setVisited(true);
                }
                handler.onAction(url);
            }
        };
    }
}
