/*
 * Connects a FloatingBrowser to the views of its inflated layout. It assigns the inner frame, web
 * view, skeleton, search icon and title fields, and routes touches on the web view, touch wrapper
 * and header, plus clicks on the close view, to the browser's handler methods. Each touch listener
 * returns the handler's result, so the handler decides whether the event is consumed. Every view
 * with a listener is kept in its own field, so unbind can detach it after the target's fields are
 * nulled; unbind works only once.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import viewbinding.ClickListener;
import viewbinding.ViewFinder;

public class FloatingBrowser_ViewBinding implements Unbinder {
    private FloatingBrowser target;
    private View touchWebView;
    private View closeView;
    private View touchRootView;
    private View touchHeaderView;

    /**
     * Touch listeners are set directly on plain views here, which this lint check would otherwise
     * flag.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public FloatingBrowser_ViewBinding(FloatingBrowser target, View source) {
        this.target = target;

        target.mInnerFrame = ViewFinder.findRequiredView(source, R.id.inner_frame, "field 'mInnerFrame'");
        // Found once as a plain View and then cast, so the same view serves both the mWebView
        // field and the touch listener; a layout whose content view is not an InstantSearchWebView
        // fails here.
        View view = ViewFinder.findRequiredView(source, R.id.content, "field 'mWebView' and method 'onTouchWebView'");
        target.mWebView = ViewFinder.castView(view, R.id.content, "field 'mWebView'", InstantSearchWebView.class);
        touchWebView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouchWebView(p0, p1);
            }
        });
        target.mSkeleton = ViewFinder.findRequiredView(source, R.id.skeleton, "field 'mSkeleton'");
        target.mSearchIcon = ViewFinder.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
        target.mTitle = ViewFinder.findRequiredViewAsType(source, jp.co.weltalin.android.haas.R.id.title, "field 'mTitle'", TextView.class);
        view = ViewFinder.findRequiredView(source, com.brightcove.player.offline.R.id.close, "method 'onClickClose'");
        closeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClose();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.touch_wrapper, "method 'onTouchRoot'");
        touchRootView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouchRoot(p0, p1);
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.header, "method 'onTouchHeader'");
        touchHeaderView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouchHeader(p0, p1);
            }
        });
    }

    @Override
    public void unbind() {
        FloatingBrowser target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInnerFrame = null;
        target.mWebView = null;
        target.mSkeleton = null;
        target.mSearchIcon = null;
        target.mTitle = null;

        // Listeners are detached through the binding's own references, because the target's view
        // fields were already cleared above.
        touchWebView.setOnTouchListener(null);
        touchWebView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        touchRootView.setOnTouchListener(null);
        touchRootView = null;
        touchHeaderView.setOnTouchListener(null);
        touchHeaderView = null;
    }
}
