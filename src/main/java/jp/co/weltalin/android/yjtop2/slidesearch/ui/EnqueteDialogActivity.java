/*
 * Shows a survey prompt dialog over an otherwise empty screen, and the activity lasts only as long
 * as that dialog. onCreate inflates an empty layout and finishes at once if that throws. Otherwise
 * it builds a dialog with a survey button and a cancel button and shows it through showDialog.
 * Either button, any dismissal, or the user leaving the screen leads to finish(), either directly
 * from a listener or through onDismiss.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop2.common.ui.AlertDialogActivity;

public class EnqueteDialogActivity extends AlertDialogActivity implements DialogInterface.OnDismissListener {

    private static final String TAG = EnqueteDialogActivity.class.getSimpleName();

    /**
     * Sent as the data of the VIEW intent when the survey button is pressed.
     */
    private static final String ENQUETE_URL = "http://survey.example/form/tab_2013_ssoptout/";
    /**
     * Set only in showDialog, so it stays null when onCreate finishes early after a layout
     * failure.
     */
    private AlertDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from inflating the layout ends the activity before a dialog is built, so
        // nothing is shown in that case.
        try {
            setContentView(R.layout.empty_layout);
        } catch (Exception e) {
            // MEMO rendering exception
            finish();
            return;
        }

        // 出すダイアログを構成
        String msg = getString(R.string.ss_enquesete_msg);
        showDialog(buildDialog(msg));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // However the dialog closes, including the back key, the activity finishes with it, so no
        // blank screen is left behind.
        super.onDismiss(dialog);
        finish();
    }

    private void showDialog(final AlertDialog dialog) {
        mDialog = dialog;
        // Registered before show() so that even an immediate dismissal reaches onDismiss.
        mDialog.setOnDismissListener(EnqueteDialogActivity.this);
        // Taps outside the dialog are ignored, which leaves the two buttons, the back key and
        // leaving the screen as the only ways out.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private AlertDialog buildDialog(final String message) {
        AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);
        builder.setIcon(R.drawable.misc_alert).setTitle(getString(R.string.ss_enquesete_title));
        builder.setMessage(message);
        // The positive button opens the survey in the browser screen; the negative button only
        // finishes.
        builder.setPositiveButton(
                R.string.ss_enquesete_check, new SurveyButtonListener(this));

        builder.setNegativeButton(
                R.string.cancel,
                new CloseButtonListener(this));

        return builder.create();
    }

    @Override
    protected void onUserLeaveHint() {
        // Dismissing here fires onDismiss, which finishes the activity, so leaving via Home does
        // not keep the dialog waiting.
        mDialog.dismiss();
        super.onUserLeaveHint();
    }

    /**
     * Positive button: asks the browser screen to VIEW the survey address, then closes this activity.
     */
    static class SurveyButtonListener
      implements DialogInterface.OnClickListener
    {

        final EnqueteDialogActivity mActivity;

        SurveyButtonListener(EnqueteDialogActivity activity)
        {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int i)
        {
            /*
             * アンケート
             */
            try
            {
                // An explicit component with the application context; the URL goes in as data with
                // ACTION_VIEW.
                Intent intent = new Intent(mActivity.getApplicationContext(), BrowserActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ENQUETE_URL));
                mActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e) { }
            // Reached whether or not startActivity succeeded, because ActivityNotFoundException is
            // swallowed just above.
            mActivity.finish();
        }
    }

    static class CloseButtonListener
      implements DialogInterface.OnClickListener
    {

        final EnqueteDialogActivity mActivity;

        CloseButtonListener(EnqueteDialogActivity activity)
        {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int i)
        {
            // Finishes directly; the dialog window goes away with the activity.
            mActivity.finish();
        }
    }
}
