/*
 * Builds an AlertDialog entirely from argument keys (title, message, items, three button labels,
 * theme, icon attribute and the cancel flags). Every item or button tap goes through
 * onButtonClick, which reports the 'which' value to the base class listener with the request code
 * and "params" bundle, then dismisses. When "close_self_on_pause" is set, pausing the fragment
 * before any tap reports BUTTON_POSITIVE, exactly as a positive-button tap would, and dismisses.
 */
package jp.co.weltalin.android.yjtop.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * 任意のパラメータでAlertDialogを生成する
 * <p>
 * サポート対象は以下。
 * - タイトル
 * - メッセージ
 * - ボタンラベル
 * - テーマ
 * - キャンセル可能
 * - 他領域タッチでキャンセル可能
 * - 一覧表示
 * - アイコン
 * - ポーズ時に自動破棄
 */
public final class AlertDialogFragment extends AbstractDialogFragment {
    /**
     * Cleared on any tap so that a later onPause cannot report a second result after the tap has
     * already been delivered.
     */
    private boolean closeSelfOnPause;

    private void notifyResult(int which) {
        if (listener != null) {
            Bundle args = getArguments();
            listener.onDialogResult(getRequestCode(), which, args.getBundle("params"));
        }
    }

    /**
     * A value of -1 means no icon attribute; the theme check below uses the same convention.
     */
    private boolean hasIconAttribute(int iconAttribute) {
        return iconAttribute != -1;
    }

    private boolean hasThemeAttribute(int theme) {
        return theme != -1;
    }

    private void onButtonClick(DialogInterface dialog, int which) {
        closeSelfOnPause = false;
        notifyResult(which);
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One listener serves list items and buttons alike: for an item, 'which' is its 0-based
        // index; for a button, it is one of the negative DialogInterface.BUTTON_* constants.
        final DialogInterface.OnClickListener onClickListener = (dialog, which) -> onButtonClick(dialog, which);
        final Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String[] items = bundle.getStringArray("items");
        String positiveLabel = bundle.getString("positive_label");
        String neutralLabel = bundle.getString("neutral_label");
        String negativeLabel = bundle.getString("negative_label");
        int theme = bundle.getInt("theme");
        int iconAttrib = bundle.getInt("icon_attribute");
        // "cancelable" and "close_self_on_pause" read as false when absent.
        setCancelable(bundle.getBoolean("cancelable"));
        closeSelfOnPause = bundle.getBoolean("close_self_on_pause");

        AlertDialog.Builder builder;
        // Without a theme, the builder uses the activity's default dialog theme.
        if (hasThemeAttribute(theme)) {
            builder = new AlertDialog.Builder(getActivity(), theme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        // Empty or missing texts and labels leave that part of the dialog out entirely.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        if (items != null && items.length > 0) {
            builder.setItems(items, onClickListener);
        }

        if (!TextUtils.isEmpty(positiveLabel)) {
            builder.setPositiveButton(positiveLabel, onClickListener);
        }
        if (!TextUtils.isEmpty(neutralLabel)) {
            builder.setNeutralButton(neutralLabel, onClickListener);
        }
        if (!TextUtils.isEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, onClickListener);
        }

        if (hasIconAttribute(iconAttrib)) {
            builder.setIconAttribute(iconAttrib);
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(bundle.getBoolean("canceled_on_touch_outside"));
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener cannot tell this automatic close apart from a real positive-button tap.
        if (closeSelfOnPause) {
            notifyResult(DialogInterface.BUTTON_POSITIVE);
            dismissAllowingStateLoss();
        }
    }
}
