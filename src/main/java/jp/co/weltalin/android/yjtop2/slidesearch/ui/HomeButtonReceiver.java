/*
 * Cancels the WebView requests that a BrowserLayout is holding for a user answer when the system
 * broadcasts that system dialogs are closing, as it does when the home key is pressed.
 * BrowserLayout registers it on attach and unregisters it on detach with the same context.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class HomeButtonReceiver extends BroadcastReceiver {

    final BrowserLayout layout;

    HomeButtonReceiver(BrowserLayout layout) {
        this.layout = layout;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each pending JS confirm, SSL handler and HTTP auth handler is cancelled and its field
        // cleared. The page is not left waiting, and the web client's null checks accept the next
        // request.
        if (layout.jsConfirmResult != null) {
            layout.jsConfirmResult.cancel();
            layout.jsConfirmResult = null;
        }
        if (layout.sslErrorHandler != null) {
            layout.sslErrorHandler.cancel();
            layout.sslErrorHandler = null;
        }
        if (layout.httpAuthHandler != null) {
            layout.httpAuthHandler.cancel();
            layout.httpAuthHandler = null;
        }
    }
}
