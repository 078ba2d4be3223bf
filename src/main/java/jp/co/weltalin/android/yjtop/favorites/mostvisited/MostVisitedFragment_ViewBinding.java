/*
 * Binds MostVisitedFragment's recycler view and history link from a root view, and routes taps on
 * the link to onClickToHistory. On unbind it clears both fields and removes the click listener.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class MostVisitedFragment_ViewBinding implements Unbinder {
    private MostVisitedFragment target;

    /**
     * Kept only so that unbind can remove the listener it installed.
     */
    private View toHistoryView;

    @UiThread
    public MostVisitedFragment_ViewBinding(final MostVisitedFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_most_visited, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        // One lookup serves both the field and the click method, so the error message names both
        // if the view is absent.
        view = Utils.findRequiredView(source, R.id.text_to_history, "field 'mTextViewToHistory' and method 'onClickToHistory'");
        target.mTextViewToHistory = Utils.castView(view, R.id.text_to_history, "field 'mTextViewToHistory'", TextView.class);
        toHistoryView = view;
        // ButterKnife's debouncing listener drops repeat taps that come in quick succession before
        // doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickToHistory(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MostVisitedFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTextViewToHistory = null;

        // Removing the listener stops a later tap from calling into the fragment after unbind.
        toHistoryView.setOnClickListener(null);
        toHistoryView = null;
    }
}
