package jp.co.weltalin.yconnect.sso;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LogoutDialogFragment extends DialogFragment {

    private AlertDialog.Builder logoutDialog;
    private final String TITLE = "ログアウトしますか？";
    private final String OK = "ログアウト";
    private final String LOGIN_ANOTHER_ACCOUNT = "別のIDでログイン";
    private final String CANCEL = "キャンセル";

    LogoutDialogListener listener = null;

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                // which is the tapped item's position, so cases 0, 1 and 2 must follow the order
                // of the items array built in onCreateDialog.
                switch (which){
                    case 0:
                        listener.clickedLogout();
                        break;
                    case 1:
                        listener.clickedLoginAnotherAccount();
                        break;
                    case 2:
                        listener.clickedCancel();
                        break;
                }
                removeListener();
            }
            dismiss();
        }
    };

    public LogoutDialogFragment() {
    }

    public static LogoutDialogFragment newInstance() {
        LogoutDialogFragment dialogFragment = new LogoutDialogFragment();
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This order fixes the indexes the click listener switches on; reordering the items means
        // changing those cases as well.
        CharSequence[] items = {OK, LOGIN_ANOTHER_ACCOUNT, CANCEL};

        logoutDialog = new AlertDialog.Builder(getActivity());
        logoutDialog.setTitle(TITLE).setItems(items, clickListener);
        return logoutDialog.create();
    }

    public void setListener(LogoutDialogListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }
}
