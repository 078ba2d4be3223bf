/*
 * Shows the add or edit bookmark form as an AlertDialog hosted by an activity, which callers start
 * for a result through the two static helpers. onCreate reads the intent extras and calls
 * showBookmarkDialog, which fills a folder spinner from YJABookmark3Manager. When the OK input
 * fails validation, it builds a fresh dialog with the entered values and field errors. Valid input
 * is saved on a worker thread, and outcomes return to the UI thread through mHandler, which
 * finishes the activity or opens showErrorDialog. The caller receives RESULT_OK with the saved
 * YJABookmark3Data under "updateData", or RESULT_CANCELED on cancel or error.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.uicommon.YJALengthFilter;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;

public class YJABookmark3DialogActivity extends YJABookmark3BaseActivity {

    private static final String TAG = YJABookmark3DialogActivity.class.getSimpleName();

    /** ブックマーク登録完了 */
    private static final int FINISH_ADD = 0;

    /** ブックマーク編集完了 */
    private static final int FINISH_EDIT = 1;

    /** ブックマーク登録、編集キャンセル */
    private static final int FINISH_CANCELED = 2;

    /** 不明なエラー */
    private static final int ERROR_UNKNOWN = -1;

    /** 登録数が1000件を超えるエラー */
    private static final int ERROR_ADD_OVER_1000 = -2;

    // スレッドからのメッセージを受け取るためのHandler
    Handler mHandler = new Handler() {
        // Created without a Looper, so it is tied to the thread that constructs the activity, and
        // messages sent from the worker thread are handled there; both error codes end in
        // showErrorDialog, whose dismissal finishes with RESULT_CANCELED.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FINISH_ADD) {

                // ブックマーク登録完了
                toastShort(getString(R.string.common_addedbookmark));
                // Reached 300 ms after the add path has already set RESULT_OK, so finishing here
                // keeps that result.
                finish();

            } else if (msg.what == FINISH_EDIT) {

                // ブックマーク編集完了
                toastShort(getString(R.string.common_modifiedbookmark));
                finish();

            } else if (msg.what == FINISH_CANCELED) {

                // キャンセル
                finish();

            } else if (msg.what == ERROR_UNKNOWN) {

                // 不明なエラー
                showErrorDialog(ERROR_UNKNOWN);

            } else if (msg.what == ERROR_ADD_OVER_1000) {

                // 登録数が1000件を超えることが明らかに場合
                showErrorDialog(ERROR_ADD_OVER_1000);

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An add launch carries only title, url and favicon; an edit launch also carries
        // updateData, and its presence alone switches the dialog into edit mode.
        final Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        Bitmap favicon = intent.getParcelableExtra("favicon");
        final YJABookmark3Data updateData = intent.getParcelableExtra("updateData");

        // The first showing has no field errors, so all four flags are false.
        showBookmarkDialog(title, url, favicon, updateData, false, false, false, false);
    }

    /**
     * ブックマーク登録・編集のダイアログ表示
     */
    final void showBookmarkDialog
            (
                    String title, String url, final Bitmap favicon,
                    final YJABookmark3Data updateData,
                    final boolean errBlankTitle, final boolean errInvalidUrl, final boolean errContainUrl, final boolean errBlankUrl
                    ) {
        /// 保存用
        final YJABookmark3Manager manager = YJABookmark3Manager.getInstance();

        // If the manager returns null, no dialog is shown and the activity ends with RESULT_CANCELED.
        final List<YJABookmark3Data> folderList = manager.getAllFolders();
        if (folderList == null) {
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }

        Resources res = getResources();

        // Each call, including each re-show after failed validation, inflates a new layout and
        // builds a new dialog; the OK button dismisses the old one without firing the cancel
        // listener, so the activity stays open.
        View layout = getLayoutInflater().inflate(R.layout.yjab3_add_bookmark_dialog, null);

        final EditText titleForm = (EditText)layout.findViewById(R.id.yjab3_add_bookmark_title);
        InputFilter[] filters = {new YJALengthFilter(100, this, R.string.common_msg_toolong)};
        titleForm.setFilters(filters);

        final EditText urlForm = (EditText)layout.findViewById(R.id.yjab3_add_bookmark_url);

        final Spinner spinner = (Spinner)layout.findViewById(R.id.yjab3_add_bookmark_spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Spinner positions match folderList indexes one to one, which the OK handler relies on
        // when it maps getSelectedItemPosition back to a folder id.
        for (YJABookmark3Data d : folderList) {
            spinnerAdapter.add(d.title);
        }
        spinner.setAdapter(spinnerAdapter);
        // In edit mode the bookmark's current folder is preselected; if no folder id matches, or
        // in add mode, the spinner stays on position 0.
        if (updateData != null) {
            for (int i = 0; i < folderList.size(); i++) {
                YJABookmark3Data data = folderList.get(i);
                if (data.id == updateData.folderId) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }

        titleForm.setText(title);
        urlForm.setText(url);

        if (errBlankTitle) {
            titleForm.setError(res.getString(R.string.activity_bookmark_dialog_no_title));
        }
        // At most one URL error is shown: blank first, then invalid, then duplicate. A blank URL
        // also fails isValidUrl, so errInvalidUrl is true as well and the blank check must come
        // first to show the right message.
        if (errBlankUrl) {
            urlForm.setError(res.getString(R.string.activity_bookmark_dialog_no_url));
        } else if (errInvalidUrl) {
            urlForm.setError(res.getString(R.string.activity_bookmark_dialog_invalid_url));
        } else if (errContainUrl) {
            urlForm.setError(res.getString(R.string.yjab_message_dup_add));
        }

        final AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);

        int titleId;
        if (updateData == null) {
            titleId = R.string.activity_browser_add_bookmark;
        } else {
            titleId = R.string.bookmark_option_edit;
        }

        builder.setTitle(titleId);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            // Kept as listener fields rather than locals so the worker-thread Runnable can read
            // the values taken on the latest click.
            String inputtedTitle;
            String inputtedUrl;

            public void onClick(DialogInterface dialog, int which) {

                inputtedTitle = YStringUtils.trim(titleForm.getText().toString().trim());
                inputtedUrl = YStringUtils.trim(urlForm.getText().toString().trim());

                // バリデーター
                boolean errBlankTitle = TextUtils.isEmpty(inputtedTitle);
                boolean errBlankUrl = TextUtils.isEmpty(inputtedUrl);
                boolean errInvalidUrl = false;
                // 変更前のURLと違うようなら重複チェック
                boolean errContainUrl = false;

                errInvalidUrl = !isValidUrl(inputtedUrl);
                // Skipping the duplicate lookup for an unchanged URL in edit mode stops a bookmark
                // from clashing with its own entry.
                if (updateData != null && inputtedUrl.equals(updateData.url)) {
                    // 同じURLならOK
                } else {
                    errContainUrl = manager.existBookmark(inputtedUrl);
                }

                // errBlankUrl need not be tested here: an empty string never matches the URL
                // pattern, so errInvalidUrl already covers it.
                if (errBlankTitle || errInvalidUrl || errContainUrl) {

                    // Stores the chosen folder in updateData so the re-shown dialog preselects it;
                    // in add mode the choice is not kept and the spinner resets to the first
                    // folder.
                    if (updateData != null) {
                        // 選択されているフォルダーID
                        updateData.folderId = folderList.get(spinner.getSelectedItemPosition()).id;
                    }
                    // ダイアログ再表示
                    showBookmarkDialog(inputtedTitle, inputtedUrl, favicon,
                            updateData,
                            errBlankTitle, errInvalidUrl, errContainUrl, errBlankUrl);

                } else {

                    // 選択されているフォルダーID
                    final long newFolderId = folderList.get(spinner.getSelectedItemPosition()).id;

                    // 登録、編集処理
                    new Thread(new Runnable() {
                        // Manager calls run off the UI thread; every outcome goes back through
                        // mHandler.
                        public void run() {
                            if (updateData == null) {
                                // -2 and -1 are treated as errors below; any other value is used
                                // as the new bookmark's id in the returned data.
                                final long addBookmark = manager.addBookmark(inputtedTitle, inputtedUrl, favicon, newFolderId);

                                // Activity#finish()などUIに絡むものはUIスレッドで動かす
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (addBookmark == -2) {
                                            // ブックマーク登録上限件数を超えるエラー
                                            mHandler.sendEmptyMessage(ERROR_ADD_OVER_1000);
                                        } else if (addBookmark == -1) {
                                            // 不明エラー
                                            mHandler.sendEmptyMessage(ERROR_UNKNOWN);

                                        } else {
                                            // 追加完了

                                            // Activityに戻すデータ
                                            YJABookmark3Data backData = new YJABookmark3Data(addBookmark, inputtedTitle, inputtedUrl, false, newFolderId);
                                            // hasFavicon starts false from the constructor and is
                                            // set only when a favicon came with the launch.
                                            if (favicon != null) {
                                                backData.hasFavicon = true;
                                                backData.favicon = favicon;
                                            }

                                            Intent intent = new Intent();
                                            intent.putExtra("updateData", backData);
                                            // Activityに通知する -> Activityを閉じる
                                            setResult(RESULT_OK, intent);
                                            // The result is set first and the finish is delayed by
                                            // 300 ms through FINISH_ADD, which also shows the
                                            // added toast.
                                            mHandler.sendEmptyMessageDelayed(FINISH_ADD, 300);
                                        }
                                    }
                                });

                            } else {

                                // 更新データにユーザー入力のデータを追加
                                updateData.url = inputtedUrl;
                                updateData.title = inputtedTitle;

                                // update saves the new title and URL; a folder change is applied
                                // afterward by a separate changeFolder call, and only if update
                                // succeeds.
                                final boolean updateCompleted = manager.update(updateData);
                                if (!updateCompleted) {
                                    // 不明エラー
                                    mHandler.sendEmptyMessage(ERROR_UNKNOWN);
                                } else {

                                    // 異なるフォルダーID -> フォルダーの移動を実行
                                    if (updateData.folderId != newFolderId) {

                                        // folderId is set before changeFolder, so updateData
                                        // already names the new folder when it is passed along and
                                        // later returned.
                                        updateData.folderId = newFolderId;

                                        boolean changedFolder = manager.changeFolder(updateData, newFolderId);
                                        // On a failed move, ERROR_ADD_OVER_1000 is sent and the
                                        // return skips the RESULT_OK path, although update has
                                        // already succeeded.
                                        if (!changedFolder) {
                                            // 失敗
                                            mHandler.sendEmptyMessage(ERROR_ADD_OVER_1000);
                                            return;
                                        }
                                    }

                                    // 編集完了
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The edit path finishes here directly, without a
                                            // toast, and returns the modified updateData, folder
                                            // id included.
                                            Intent intent = new Intent();
                                            intent.putExtra("updateData", updateData);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        }
                    }).start();

                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss(), so the cancel listener below sets
                // RESULT_CANCELED and finishes the activity.
                dialog.cancel();
            }
        });

        // The back key therefore also cancels and reaches the same listener.
        builder.setCancelable(true);

        builder.setView(layout);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // キャンセル
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        // KeyEvent.KEYCODE_SEARCHのキーリスナー
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key cancels the dialog like the Cancel button; returning false in
                // both branches leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    dialog.cancel();
                    return false;
                }
                return false;
            }
        });

        builder.show();
    }

    final void showErrorDialog(int errCode) {
        int messageId = -1;
        int titleId = -1;

        // Every errCode, ERROR_ADD_OVER_1000 included, falls into the one case, so the message and
        // title are always the unknown-error strings.
        switch (errCode) {
            case ERROR_UNKNOWN:
            default:
                messageId = R.string.common_unknown;
                titleId = R.string.common_unknown_title;
                break;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setTitle(titleId)
                .setPositiveButton(R.string.common_ok, null)
                .create();
        // Dismissal by OK, back or any other route ends the activity with RESULT_CANCELED, so a
        // failed save never returns data to the caller.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // キャンセル
            public void onDismiss(DialogInterface d) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * URLが適切かを調べます。
     *
     * @param urlString URL
     * @return 適切ならtrue
     */
    final boolean isValidUrl(String urlString) {
        // String.matches must match the whole string. It needs http, https or ftp, then "://",
        // then at least one ASCII letter, digit or listed symbol; a bare host without a scheme,
        // text with a space or non-ASCII characters, and a scheme with nothing after "://" all
        // fail.
        return urlString.matches("^(https?|ftp)(://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+)$");
    }

    /**
     * ブックマーク登録時のダイアログ
     */
    public static void showAddBookmarkDialog(Activity activity, String title, String url, Bitmap favicon) {
        // Activityからダイアログ表示
        Intent intent = new Intent(activity.getApplicationContext(), YJABookmark3DialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("favicon", favicon);
        // Reorders an existing instance of this activity to the front instead of stacking a second
        // one; the caller gets the outcome in onActivityResult with request code 102.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, 102);
    }

    /**
     * ブックマーク編集時のダイアログ
     */
    public static void showEditBookmarkDialog(Activity activity, YJABookmark3Data updateData) {
        // Activityからダイアログ表示
        Intent intent = new Intent(activity.getApplicationContext(), YJABookmark3DialogActivity.class);
        intent.putExtra("title", updateData.title);
        intent.putExtra("url", updateData.url);
        intent.putExtra("favicon", updateData.favicon);
        intent.putExtra("updateData", updateData);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 103 lets the caller tell an edit result from an add; title, url and favicon
        // are copied from updateData so onCreate reads them the same way in both modes.
        activity.startActivityForResult(intent, 103);
    }

}
