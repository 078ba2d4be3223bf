/*
 * Hosts an expandable history list together with a progress view and an empty view. showList,
 * showProgress and showEmpty each make exactly one of the three visible. Listener and adapter
 * calls pass straight through to the list, so onFinishInflate must have run first.
 */
package jp.co.weltalin.android.yjtop.favorites.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.R;

public class HistoryLayout extends LinearLayout {

    private ExpandableListView listView;
    private View progressView;
    private View emptyView;

    public HistoryLayout(Context context) {
        super(context);
    }

    public HistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (ExpandableListView) findViewById(android.R.id.list);

        progressView = findViewById(R.id.common_progressbar);
        emptyView = findViewById(R.id.common_emptyview);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        listView.setOnChildClickListener(listener);
    }
    public void setAdapter(ExpandableListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Expands the first group so its entries show at once, which expects an adapter with at least
     * one group to be set already.
     */
    public void showList() {
        listView.expandGroup(0);
        setViewVisibility(VISIBLE, GONE, GONE);
    }

    public void showProgress() {
        setViewVisibility(GONE, VISIBLE, GONE);
    }

    public void showEmpty() {
        setViewVisibility(GONE, GONE, VISIBLE);
    }

    /**
     * The parameters shadow the fields of the same names, hence the this. prefix; each argument is
     * a View visibility constant.
     */
    private void setViewVisibility(int listView, int progressBar, int emptyView) {
        this.listView.setVisibility(listView);
        this.progressView.setVisibility(progressBar);
        this.emptyView.setVisibility(emptyView);
    }

}
