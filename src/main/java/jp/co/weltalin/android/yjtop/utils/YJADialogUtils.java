/*
 * Builds two-button alert dialogs with a string title and a resource message. The confirm variants
 * share one private builder that uses the app's OK and Cancel strings. The version-up variant
 * takes its button labels as resource ids. All of them go through createBuilder, which picks a
 * theme by platform level.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import jp.co.weltalin.android.yjtop.R;

public class YJADialogUtils {
    /** AlertDialogを作成して返す */
    public static AlertDialog createAlertConfirmDialog(Context context, String title, int message, DialogInterface.OnClickListener onlkOk, DialogInterface.OnClickListener onlkCancell){
    	// Returns the dialog without showing it, so the caller decides when to show or dismiss it.
    	return createAlertConfirmDialogBuilder(context, title, message, onlkOk, onlkCancell).create();
    }

    /** AlertDialogを作成して表示 */
    public static void showAlertComfirmDialog(Context context, String title, int message, DialogInterface.OnClickListener onlkOk, DialogInterface.OnClickListener onlkCancell){
    	createAlertConfirmDialogBuilder(context, title, message, onlkOk, onlkCancell).show();
    }

    /**
     * Same layout as the confirm dialog but with button label ids from the caller. It is shown at
     * once and no reference is returned, so the caller cannot dismiss it later.
     */
    public static void showAlertVersionUpDialog(Context context, String title, int message, int okId, int cancelId, DialogInterface.OnClickListener onlkOk, DialogInterface.OnClickListener onlkCancell){
        AlertDialog.Builder builder = createBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okId, onlkOk);
        builder.setNegativeButton(cancelId, onlkCancell);
        builder.show();
    }


    /**
     * Positive and negative buttons get the same listener slots the caller passed, so one listener
     * can tell the buttons apart by the which argument.
     */
    private static AlertDialog.Builder createAlertConfirmDialogBuilder(Context context, String title, int message, DialogInterface.OnClickListener onlkOk, DialogInterface.OnClickListener onlkCancell){

        AlertDialog.Builder builder = createBuilder(context);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, onlkOk);
        builder.setNegativeButton(R.string.dialog_cancel, onlkCancell);

        return builder;
    }

    /**
     * SDKのバージョンに合わせてBuilderを作って返す
     */
    public static AlertDialog.Builder createBuilder(Context context) {
        AlertDialog.Builder builder;
        // Below Ice Cream Sandwich the builder uses the default theme; from that level on, the
        // light Holo theme is applied.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            builder = new AlertDialog.Builder(context);
        }else{
            //ICS対応
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }

        return builder;
    }
}
