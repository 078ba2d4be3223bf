/*
 * Shows one shared, borderless progress dialog with a transparent window background through the
 * static showDlg and hideDlg calls. showDlg builds the dialog only when none is held, so the
 * context and back-key setting of the first call stay in force until hideDlg drops the instance.
 * The key listener always consumes the back key and dismisses the dialog only when that setting
 * allows it.
 */
package jp.co.weltalin.android.yjtop.uicommon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;

import jp.co.weltalin.android.yjtop.R;

public class YJAProgressRingDialog extends Dialog implements android.content.DialogInterface.OnKeyListener{

    /**
     * Held from the first showDlg until hideDlg; while it is held, later showDlg calls reuse it
     * and ignore their own context and flag.
     */
    private static YJAProgressRingDialog mInstance = null;
    private final boolean mAllowBackKey;  /* バックキーでの解除可能フラグ trueで可能/falseで不可能 */

    /**
     * Same as showDlg(context, false): the back key is swallowed and does not close the dialog.
     */
    public static void showDlg(Context context){
        if(mInstance==null){
            mInstance = new YJAProgressRingDialog(context,false);
        }
        if(!mInstance.isShowing()){
            mInstance.show();
        }
    }

    public static void showDlg(Context context,boolean allow){
        if(mInstance==null){
            mInstance = new YJAProgressRingDialog(context,allow);
        }
        if(!mInstance.isShowing()){
            mInstance.show();
        }
    }
    public static void hideDlg(){
        if(mInstance!=null){
            if(mInstance.isShowing()){
                mInstance.dismiss();
            }
            // Cleared even when the dialog was not showing, so the next showDlg builds a new
            // dialog with its own context and flag.
            mInstance = null;
        }

    }

    public YJAProgressRingDialog(Context context,boolean allow) {
        super(context);
        mAllowBackKey = allow;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yahooapp_uicommon_progress_ring2);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Returning true for the back key in both branches keeps the default cancel from running,
        // so a disallowed back press does nothing.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(mAllowBackKey){
                hideDlg();
            }
            return true;
        } else {
            return false;
        }
    }
}
