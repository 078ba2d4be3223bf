package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells its listener when the system dialogs close (the home key), while a file or app chooser is up. */
public class FileOpenReceiver extends BroadcastReceiver {

    public interface Listener {
        void onActionCloseSystemDialog();
    }

    private Listener mListener;

    public void registerReceiver(Context context, Listener listener) {
        mListener = listener;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && mListener != null) {
            mListener.onActionCloseSystemDialog();
        }
    }
}
