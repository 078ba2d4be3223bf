/*
 * Connects a calendar browser activity to its layout by filling five fields from the root view and
 * wiring two footer buttons to the activity's click methods. The two button views are kept in this
 * object so unbind can remove their listeners after nulling the fields. A second unbind call
 * throws because the first call clears the target reference.
 */
package jp.co.weltalin.android.yjtop.pushlist.calendar;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.ErrorView;

import viewbinding.ClickListener;
import viewbinding.ViewFinder;

public class CalendarBrowserActivity_ViewBinding implements Unbinder {
    private CalendarBrowserActivity target;

    /**
     * Held only so unbind can detach the listener, since the activity has no field for these
     * buttons.
     */
    private View footerBackView;
    private View footerYahooView;

    public CalendarBrowserActivity_ViewBinding(final CalendarBrowserActivity target, View source) {
        this.target = target;

        target.mToolbar = ViewFinder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mFooter = ViewFinder.findRequiredView(source, R.id.footer, "field 'mFooter'");
        target.mFooterForward = ViewFinder.findRequiredView(source, R.id.footer_forward, "field 'mFooterForward'");
        target.mWebView = ViewFinder.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
        target.mErrorView = ViewFinder.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);

        View view;

        // The description names the method rather than a field because this view is wired only for
        // clicks.
        view = ViewFinder.findRequiredView(source, R.id.footer_back, "method 'onClickFooterBack'");
        footerBackView = view;
        // The anonymous listener captures the final target, so taps keep calling the activity
        // until unbind removes the listener.
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickFooterBack();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.footer_yahoo, "method 'onClickFooterYahoo'");
        footerYahooView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickFooterYahoo();
            }
        });
    }

    @Override
    public void unbind() {
        CalendarBrowserActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mFooter = null;
        target.mFooterForward = null;
        target.mWebView = null;
        target.mErrorView = null;

        // Removing the listeners drops their hold on the activity once it is unbound.
        footerBackView.setOnClickListener(null);
        footerBackView = null;

        footerYahooView.setOnClickListener(null);
        footerYahooView = null;
    }
}
