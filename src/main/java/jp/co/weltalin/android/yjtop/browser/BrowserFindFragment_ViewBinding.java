/*
 * Wires BrowserFindFragment to its inflated view: it fills the five view fields by id and routes
 * taps on the previous, next and done buttons to onFindPreviousClick, onFindNextClick and
 * onFindDoneClick. The fragment's @OnClick methods carry no ids, so these listeners are what
 * connect them to the buttons. unbind clears the fields and the listeners, and throws if the
 * binding was already cleared.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class BrowserFindFragment_ViewBinding implements Unbinder {
    private BrowserFindFragment target;

    private View previousClickView;
    private View nextClickView;
    private View doneClickView;

    public BrowserFindFragment_ViewBinding(BrowserFindFragment target, View source) {
        this.target = target;

        target.mMatches = Utils.findRequiredViewAsType(source, R.id.tv_matches, "field 'mMatches'", TextView.class);
        target.mMatchesView = Utils.findRequiredViewAsType(source, R.id.ll_matches, "field 'mMatchesView'", LinearLayout.class);

        // Each required lookup throws if the id is missing from the layout, so a layout change
        // that drops a button fails at bind time.
        View previousView = Utils.findRequiredView(source, R.id.btn_previous, "field 'mPrevious' and method 'onFindPreviousClick'");
        target.mPrevious = Utils.a(previousView, R.id.btn_previous, "field 'mPrevious'", ImageButton.class);
        previousClickView = previousView;
        // Taps go through a debouncing listener, so rapid repeat taps may be dropped.
        previousView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFindPreviousClick();
            }
        });

        View nextView = Utils.findRequiredView(source, R.id.btn_next, "field 'mNext' and method 'onFindNextClick'");
        target.mNext = Utils.a(nextView, R.id.btn_next, "field 'mNext'", ImageButton.class);
        nextClickView = nextView;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFindNextClick();
            }
        });

        target.mEdit = Utils.findRequiredViewAsType(source, R.id.et_find_keyword, "field 'mEdit'", EditText.class);

        // The done button is not stored in the fragment; only its view is kept here so unbind can
        // remove the listener.
        View doneView = Utils.findRequiredView(source, R.id.btn_find_done, "method 'onFindDoneClick'");
        doneClickView = doneView;
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFindDoneClick();
            }
        });
    }

    @Override
    public void unbind() {
        BrowserFindFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes a second unbind fail at once instead of touching the
        // views again.
        this.target = null;

        target.mMatches = null;
        target.mMatchesView = null;
        target.mPrevious = null;
        target.mNext = null;
        target.mEdit = null;

        previousClickView.setOnClickListener(null);
        previousClickView = null;
        nextClickView.setOnClickListener(null);
        nextClickView = null;
        doneClickView.setOnClickListener(null);
        doneClickView = null;
    }
}
