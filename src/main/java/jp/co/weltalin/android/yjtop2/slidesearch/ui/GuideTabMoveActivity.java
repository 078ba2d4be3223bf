/*
 * Shows a guide dialog with an inflated custom view and a single button over an empty screen, and
 * ends the activity when the dialog closes. The button and onUserLeaveHint both call
 * finishActivity. That method dismisses a showing dialog, letting onDismiss call finish. If the
 * dialog is not showing, it calls finish directly.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop2.common.ui.AlertDialogActivity;

/**
 * 設定ガイド導線用(機能ガイドへ移動)
 *
 */
public class GuideTabMoveActivity extends AlertDialogActivity implements DialogInterface.OnDismissListener {

    private AlertDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_layout);

        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.slide_home_guide, null);

        AlertDialog.Builder builder  = new AlertDialog.Builder(this);

        builder.setTitle(R.string.ss_guide_move_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.ss_enquesete_check, new FinishButtonListener(this));

        mDialog = builder.create();
        // Set before show() so every way of closing the dialog reaches onDismiss and ends the
        // activity.
        mDialog.setOnDismissListener(GuideTabMoveActivity.this);
        mDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        finish();
    }

    /**
     * Prefers dismissal so that finish comes from onDismiss; the else branch covers a dialog that
     * is already gone or was never created.
     */
    final void finishActivity() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving via Home ends this screen instead of keeping the guide dialog in the background.
        finishActivity();
        super.onUserLeaveHint();
    }

    static class FinishButtonListener
      implements DialogInterface.OnClickListener
    {

        final GuideTabMoveActivity mActivity;

        FinishButtonListener(GuideTabMoveActivity activity)
        {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int i)
        {
            mActivity.finishActivity();
        }
    }
}
