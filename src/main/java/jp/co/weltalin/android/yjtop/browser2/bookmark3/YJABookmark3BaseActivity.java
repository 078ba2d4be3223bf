/*
 * Base activity for bookmark screens: onCreate picks a custom title or no title from
 * mShowCustomTitle and records the display's scaled density in mDensity, and helpers show toasts,
 * OK-only alerts and one progress dialog. Subclasses must set mShowCustomTitle before calling
 * super.onCreate, since the title feature is requested there, before any content is set.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class YJABookmark3BaseActivity extends Activity implements View.OnClickListener {

    protected boolean mShowCustomTitle = false;

    protected float mDensity = 1.0f;

    private ProgressDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mShowCustomTitle) {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // scaledDensity includes the user's font scale, so it can differ from the plain display
        // density.
        mDensity = metrics.scaledDensity;
    }

    /**
     * Empty; subclasses override it to handle clicks.
     */
    @Override
    public void onClick(View v) {
    }

    protected void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    protected void toastShort(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    protected void showDialog(String title, String msg) {
        _showDialog(title, msg);
    }

    protected void showErrorDialog(String name, String message) {
        _showDialog(name, message);
    }

    /**
     * Both dialog helpers end here: an alert whose only OK button dismisses it without a callback.
     */
    private void _showDialog(final String title, final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void showProgressDialog(String title, boolean cancelable) {
        // At most one progress dialog: a new one is made only when none is showing; otherwise the
        // call is ignored and the message stays unchanged.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(title);
            mDialog.setCancelable(cancelable);
            mDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Dropping the reference lets the next showProgressDialog build a fresh dialog.
            mDialog = null;
        }
    }

}
