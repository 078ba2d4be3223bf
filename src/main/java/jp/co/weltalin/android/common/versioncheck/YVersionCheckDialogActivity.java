/*
 * Shows the update notice described by a YVersionData extra as a non-cancelable dialog with up to
 * three buttons. The buttons come from the data's button maps and are laid out either as standard
 * horizontal dialog buttons or stacked in a custom view. A click copies the button's action, order
 * and type, plus the notification type, into the shared mIntent and records state through
 * YVersionCheckPreferences. After a short delay, dismissal sends mIntent back to the calling
 * activity if one was named, then finishes. onDestroy opens the clicked action as a URL when it
 * has a web or market scheme, and may move the task to the back for notification type 0.
 */
package jp.co.weltalin.android.common.versioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.common.R;

public class YVersionCheckDialogActivity extends Activity {

    /** XMLファイルのボタン情報のうち、typeにてキャンセルのボタンであることを示す文字列 */
    private static final String VALUE_BUTTON_TYPE_CANCEL = "cancel";
    /** YVersionCheckDialogActivityのSharedPreferencesのキー  */
    public static final String PREF_NAME = "PREFS_CHECK_VERSION";

    /**  クリックされたボタンの動作情報が返ってくるアクション */
    public static final String ACTION_CLOSE_UPDATE_DIALOG = "jp.co.weltalin.android.common.YVersionCheckDialogActivity.closedialog";
    /** ボタンアクションのインテント情報名 */
    public static final String EXTRA_CLICKED_BUTTON_ACTION = "clicked_button_action";
    /** ボタン順位のインテント情報名 */
    public static final String EXTRA_CLICKED_BUTTON_ORDER = "clicked_button_order";
    /** ボタン種類のインテント情報名 */
    public static final String EXTRA_CLICKED_BUTTON_TYPE = "clicked_button_type";

    /** 通知種類のインテント情報名 */
    public static final String EXTRA_NOTIFICATION_TYPE = "extra_notification_type";    
    
    /**
     * Preference key under which YVersionCheckPreferences reads whether the task goes to the back
     * after a type 0 notice closes.
     */
    public static final String FLAG_IS_MOVE_TASK_TO_BACK = "is_move_task_to_back";

    /**
     * Starts true, matching the preference default, and is replaced in onCreate before any dialog
     * is shown.
     */
    private boolean mIsMoveTaskToBack = true;

    /** 通知種類0の場合、ダイアログを閉じた後にタスクを背面へ移す */
    boolean mIsForce = false;
    /**
     * Result intent shared by three parts: the click listeners fill its extras, the delayed
     * dismiss task sends it to the calling activity, and onDestroy reads the clicked action from
     * it. Until a button is clicked it carries no extras.
     */
    Intent mIntent = new Intent();
    YVersionData mVersionData;
    


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below depends on this parcelable; when the extra is absent no dialog is built
        // and no listeners are registered.
        mVersionData = (YVersionData)getIntent().getParcelableExtra(YVersionCheckService.EXTRA_VERSION_DATA);
        if (mVersionData != null) {
            mIsMoveTaskToBack = new YVersionCheckPreferences(getApplicationContext()).getIsMoveTaskToBack();
            AlertDialog dialog;
            // EXTRA_IS_VERTICAL defaults to false, so the horizontal layout is used unless the
            // sender asks for stacked buttons.
            if (getIntent().getBooleanExtra(YVersionCheckService.EXTRA_IS_VERTICAL, false)) {
                //Dialog view as vertical button
                dialog = createVerticalButtonDialog();
            }else {
                //Dialog view as horizontal button
                dialog = createHorizontalButtonDialog();
            }

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the search key keeps it from acting while the dialog is up;
                    // returning false lets every other key be handled normally, and back does
                    // nothing because the dialog is non-cancelable.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH)
                        return true;

                    return false;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mVersionData.notificacionType == 0) {
                        mIsForce = true;
                    }
                    // The Handler is created here on the main thread, so the task runs there 200
                    // ms after dismissal, by which time the click listener has already filled
                    // mIntent.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = YVersionCheckDialogActivity.this.getIntent();
                            // When no calling activity was named, nothing is sent back and the
                            // activity only finishes; REORDER_TO_FRONT brings an existing instance
                            // of that activity forward rather than stacking a new one.
                            if (intent.hasExtra(YVersionCheckService.EXTRA_CALLING_ACTIVITY_NAME)) {
                                mIntent.setClassName(YVersionCheckDialogActivity.this.getApplicationContext(),
                                        intent.getStringExtra(YVersionCheckService.EXTRA_CALLING_ACTIVITY_NAME));
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                mIntent.setAction(ACTION_CLOSE_UPDATE_DIALOG);
                                startActivity(mIntent);
                            }
                            // Finishing leads to onDestroy, where the clicked action is acted on.
                            finish();
                        }

                    }, 200);
                }

            });
            dialog.show();
        }
    }


    /**
     * 
     * Dialog view as horizontal button and 
     * modifies mIntent according to the button clicked
     * 
     * @return Created AlertDialog
     */
    private AlertDialog createHorizontalButtonDialog() {
        List<Map<String, String>> buttonData = mVersionData.buttonData;
        // Html.fromHtml turns the message markup into styled text, and setCancelable(false) leaves
        // the buttons as the only way to close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(mVersionData.title)
            .setMessage(Html.fromHtml(mVersionData.message))
            .setCancelable(false)
            .create();

        final int size = buttonData.size();
        // existsOrder stays true only if every entry has an order key; a single entry without one
        // switches all entries to positional placement. An empty list leaves it true and adds no
        // buttons.
        boolean existsOrder = true;
        for (int i = 0; i < size; i++) {
            existsOrder = buttonData.get(i).containsKey("order") ? existsOrder : false;
        }

        for (int i = 0; i < size; i++) {
            final Map<String, String> buttonMap = buttonData.get(i);
            // Without an order key the 1-based position is used, so the third entry gets "3"; this
            // value is also what the click reports as the clicked order.
            final String order = buttonMap.containsKey("order") ? buttonMap.get("order").trim() : "" + (i + 1);
            final String type = buttonMap.containsKey("type") ? buttonMap.get("type").trim() : null;
            // Matches "cancel" in any letter case; a missing type counts as not cancel.
            final boolean isCancel = (type != null) ? VALUE_BUTTON_TYPE_CANCEL.equalsIgnoreCase(type) : false;

            final int buttonID;
            // Example: orders "2","1" put the first entry on the negative button and the second on
            // the positive one. An order outside "1" to "3" skips that entry, and a repeated order
            // lets the later entry replace the button set earlier.
            if (existsOrder) {
                if ("1".equals(order)) {
                    buttonID = DialogInterface.BUTTON_POSITIVE;
                } else if ("2".equals(order)) {
                    buttonID = DialogInterface.BUTTON_NEGATIVE;
                } else if ("3".equals(order)) {
                    buttonID = DialogInterface.BUTTON_NEUTRAL;
                } else
                    continue;
            } else if (i == 0) {
                // Positional mode: entries 0, 1 and 2 become positive, negative and neutral, and
                // the loop stops at the fourth entry.
                buttonID = DialogInterface.BUTTON_POSITIVE;
            } else if (i == 1) {
                buttonID = DialogInterface.BUTTON_NEGATIVE;
            } else if (i == 2) {
                buttonID = DialogInterface.BUTTON_NEUTRAL;
            } else
                break;

            // Standard dialog buttons close the dialog after this listener returns, so extras and
            // preferences are written before onDismiss runs.
            dialog.setButton(buttonID, buttonMap.get("title"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String action = buttonMap.get("action");
                    mIntent.putExtra(EXTRA_CLICKED_BUTTON_ACTION, action);
                    mIntent.putExtra(EXTRA_CLICKED_BUTTON_ORDER, order);
                    mIntent.putExtra(EXTRA_CLICKED_BUTTON_TYPE, type);
                    mIntent.putExtra(EXTRA_NOTIFICATION_TYPE, mVersionData.notificacionType);
                    //指定バージョンを保存し、次回の通知を抑制する。
                    YVersionCheckPreferences prefs = new YVersionCheckPreferences(getApplicationContext());
                    // Type 1 stores the time of this preannouncement. Type 2 marks the version as
                    // announced and, for a cancel button, stores latestAppVersion as the canceled
                    // version. Every type records the announced time.
                    if (mVersionData.notificacionType == 1) {
                        prefs.putPreannouncedDate(new Date().getTime()); // プレアナウンス通知に成功したとき記録する
                    }else if (mVersionData.notificacionType == 2) {
                        prefs.putIsAnnounced(true);
                        if (isCancel) {
                            prefs.putCanceledVersion(mVersionData.latestAppVersion);
                        }
                    }
                    prefs.putAnnouncedTime(new Date().getTime());
                }
            });
        }
        return dialog;
    }

    /**
     * Dialog view as vertical button
     * @return Created AlertDialog
     */
    private AlertDialog createVerticalButtonDialog() {
        List<Map<String, String>> buttonData = mVersionData.buttonData;
        // Inflated without a parent because the dialog takes it as its custom view below.
        View contentsView = getLayoutInflater().inflate(R.layout.common_dialog_update_vertical, null);

        final Button[] buttons = {
                (Button)contentsView.findViewById(R.id.YVersionCheckDialogButton1), 
                (Button)contentsView.findViewById(R.id.YVersionCheckDialogButton2),
                (Button)contentsView.findViewById(R.id.YVersionCheckDialogButton3)};

        // All three buttons start hidden, so only positions that receive an entry become visible;
        // with an empty list none show.
        for (Button b : buttons) {
            b.setVisibility(View.GONE);
        }

        // Final because each button's listener must dismiss it itself.
        final AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(mVersionData.title)
            .setMessage(Html.fromHtml(mVersionData.message))
            .setView(contentsView)
            .setCancelable(false)
            .create();

        final int size = buttonData.size();
        boolean existsOrder = true;
        for (int i = 0; i < size; i++) {
            existsOrder = buttonData.get(i).containsKey("order") ? existsOrder : false;
        }

        for (int i = 0; i < size; i++) {
            final Map<String, String> buttonMap = buttonData.get(i);
            final String order = buttonMap.containsKey("order") ? buttonMap.get("order").trim() : "" + (i + 1);
            final String type = buttonMap.containsKey("type") ? buttonMap.get("type").trim() : null;
            final boolean isCancel = (type != null) ? VALUE_BUTTON_TYPE_CANCEL.equalsIgnoreCase(type) : false;

            final int buttonID;
            // Same placement rule as the horizontal dialog, but orders "1" to "3" index the
            // buttons array at 0 to 2; a repeated order overwrites the text and listener of the
            // same button.
            if (existsOrder) {
                if ("1".equals(order)) {
                    buttonID = 0;
                    buttons[buttonID].setVisibility(View.VISIBLE);
                } else if ("2".equals(order)) {
                    buttonID = 1;
                    buttons[buttonID].setVisibility(View.VISIBLE);
                } else if ("3".equals(order)) {
                    buttonID = 2;
                    buttons[buttonID].setVisibility(View.VISIBLE);
                } else
                    continue;
            } else if (i < 3) {
                // Positional mode uses the entry index directly and stops after the third entry.
                buttonID = i;
                buttons[buttonID].setVisibility(View.VISIBLE);
            } else
                break;

            buttons[buttonID].setText(buttonMap.get("title"));
            buttons[buttonID].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = buttonMap.get("action");
                    mIntent.putExtra(EXTRA_CLICKED_BUTTON_ACTION, action);
                    mIntent.putExtra(EXTRA_CLICKED_BUTTON_ORDER, order);
                    mIntent.putExtra(EXTRA_CLICKED_BUTTON_TYPE, type);
                    mIntent.putExtra(EXTRA_NOTIFICATION_TYPE, mVersionData.notificacionType);

                    // This path sets the announced flag for every notification type and stores no
                    // announced time; the canceled version is kept only for a type 2 cancel
                    // button.
                    YVersionCheckPreferences prefs = new YVersionCheckPreferences(getApplicationContext());
                    //キャンセルのボタンをクリックした場合バージョンを記録
                    if (mVersionData.notificacionType == 2 && isCancel) {
                        prefs.putCanceledVersion(mVersionData.latestAppVersion);
                    } else if (mVersionData.notificacionType == 1) {
                        prefs.putPreannouncedDate(new Date().getTime()); // プレアナウンス通知に成功したとき記録する
                    }

                    prefs.putIsAnnounced(true);
                    // Buttons in a custom view do not close the dialog on their own, so this
                    // dismissal is what triggers onDismiss and the return to the caller.
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // アプリ遷移処理
        String action = mIntent.getStringExtra(EXTRA_CLICKED_BUTTON_ACTION);
        // A true EXTRA_SKIP_BUTTON_ACTION suppresses the launch; action is null when no button was
        // clicked.
        if (!getIntent().getBooleanExtra(YVersionCheckService.EXTRA_SKIP_BUTTON_ACTION, false) && action != null) {
            //VERSION UPDATE BUTTON
            if (action.startsWith("market://") || action.startsWith("http://") || action.startsWith("https://")) {
                // Only market, http and https actions are opened here; any other action reaches
                // the caller solely through mIntent's extras.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        // Both must hold: a type 0 notice was dismissed and the stored preference allows it;
        // passing true moves the whole task even though this activity is not its root.
        if (mIsForce && mIsMoveTaskToBack) {
            moveTaskToBack(true);
        }
    }

    /**
     * アップデート情報を含むBundleでダイアログActivityを起動する。
     * @param bundle アップデート情報を含むBundle
     */
    public static void showUpdateDialog(Context context, Bundle bundle) {
        Intent intent = new Intent(context.getApplicationContext(), YVersionCheckDialogActivity.class);
        // Setting the class loader lets the bundle unmarshal the library's parcelable YVersionData
        // when the activity reads its extras.
        bundle.setClassLoader(YVersionCheckDialogActivity.class.getClassLoader());
        intent.putExtras(bundle);
        // NEW_TASK is needed when context is not an activity, as with the receiver's context;
        // REORDER_TO_FRONT brings a running dialog activity forward instead of starting another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A start failure is printed and swallowed, so callers get no signal of it.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
