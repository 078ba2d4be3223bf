/*
 * Header for the history screen that turns taps on its clear and delete controls into calls on a
 * HistoryListener.
 */
package jp.co.weltalin.android.yjtop.favorites.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.yjtop.R;

public class HistoryHeaderView extends RelativeLayout implements View.OnClickListener {

    private HistoryListener listener;

    public HistoryHeaderView(Context context) {
        super(context);
    }

    public HistoryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.favorites_edit_clear).setOnClickListener(this);
        findViewById(R.id.favorites_edit_delete).setOnClickListener(this);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type rather than overriding it.
     * It only stores the history listener and leaves this view's own click listener unchanged.
     */
    public void setOnClickListener(HistoryListener listenerHistory) {
        this.listener = listenerHistory;
    }


    @Override
    public void onClick(View view) {
        // Taps are ignored until a listener is set.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.favorites_edit_clear:
                listener.onClearHistory();
                break;
            case R.id.favorites_edit_delete:
                listener.onDeleteHistory();
                break;
        }
    }
}
