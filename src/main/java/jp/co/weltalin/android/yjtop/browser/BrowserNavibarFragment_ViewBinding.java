/*
 * Wires a BrowserNavibarFragment to views found by id inside a source view. The constructor stores
 * most of those views in the fragment's fields and attaches click listeners that forward to the
 * fragment's handler methods. Each view that gets a listener is also kept in this object's own
 * fields so that unbind can detach it later. unbind may run only once; it nulls the fragment's
 * view fields, removes every listener and drops the held views.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ClickListener;

import jp.co.weltalin.android.yjtop.R;

public class BrowserNavibarFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value means the bindings were already
     * cleared.
     */
    private BrowserNavibarFragment target;

    /**
     * Held only so unbind can remove the listener attached in the constructor. The balloon delete
     * and balloon text views have no fragment field, so these references are their only handle.
     */
    private View searchBoxView;
    private View reloadView;
    private View stopView;
    private View balloonView;
    private View balloonDeleteView;
    private View balloonTextView;

    public BrowserNavibarFragment_ViewBinding(final BrowserNavibarFragment target, View source) {
        this.target = target;

        target.mHeaderSearchRoot = binding.ViewFinder.findView(source, R.id.header_search_root, "field 'mHeaderSearchRoot'");
        searchBoxView = binding.ViewFinder.findView(source, R.id.search_box, "field 'mSearchBox' and method 'onSearchBoxClick'");
        // The view found above is cast to TextView for the field. The uncast reference stays in
        // searchBoxView for listener removal.
        target.mSearchBox = binding.ViewFinder.castView(searchBoxView, R.id.search_box, "field 'mSearchBox'", TextView.class);
        searchBoxView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchBoxClick();
            }
        });
        reloadView = binding.ViewFinder.findView(source, R.id.button_reload, "field 'mReload' and method 'onReloadClick'");
        target.mReload = reloadView;
        reloadView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReloadClick();
            }
        });
        stopView = binding.ViewFinder.findView(source, R.id.button_stop, "field 'mStop' and method 'onStopClick'");
        target.mStop = stopView;
        stopView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStopClick();
            }
        });
        target.mBorder = binding.ViewFinder.findView(source, R.id.navibar_border, "field 'mBorder'");
        balloonView = binding.ViewFinder.findView(source, R.id.close_promotion_balloon, "field 'mBalloon' and method 'onBalloonClick'");
        target.mBalloon = balloonView;
        balloonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBalloonClick();
            }
        });
        // No fragment field is assigned here; only the click is bound, so unbind reaches this view
        // solely through balloonDeleteView.
        balloonDeleteView = binding.ViewFinder.findView(source, R.id.close_promotion_balloon_delete, "method 'onBalloonDeleteClick'");
        balloonDeleteView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBalloonDeleteClick();
            }
        });
        balloonTextView = binding.ViewFinder.findView(source, R.id.close_promotion_balloon_text, "method 'onBalloonTextClick'");
        balloonTextView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBalloonTextClick();
            }
        });
    }

    @Override
    public void unbind() {
        BrowserNavibarFragment target = this.target;
        // A second unbind call stops here with an explicit message instead of touching views that
        // were already nulled below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeaderSearchRoot = null;
        target.mSearchBox = null;
        target.mReload = null;
        target.mStop = null;
        target.mBorder = null;
        target.mBalloon = null;

        // Listeners are cleared before the references are dropped, so views that outlive this
        // binding stop calling into the fragment.
        searchBoxView.setOnClickListener(null);
        searchBoxView = null;
        reloadView.setOnClickListener(null);
        reloadView = null;
        stopView.setOnClickListener(null);
        stopView = null;
        balloonView.setOnClickListener(null);
        balloonView = null;
        balloonDeleteView.setOnClickListener(null);
        balloonDeleteView = null;
        balloonTextView.setOnClickListener(null);
        balloonTextView = null;
    }
}
