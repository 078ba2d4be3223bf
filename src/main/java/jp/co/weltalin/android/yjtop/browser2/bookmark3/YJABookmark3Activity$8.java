/*
 * OK handler of the folder name dialog. It trims the entered title, validates it, and then either
 * reopens the dialog with an error or starts the create or rename on a worker thread. The checks
 * run in order: longer than 25, empty, then a name already in use. A reopened dialog keeps the
 * typed text and updateData, so a rename stays a rename.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.yjtop.R;

class YJABookmark3Activity$8 implements DialogInterface.OnClickListener {
    // フィールド

    String inputtedTitle;
    /**
     * inputtedTitle above is set on each accepted click and read later by the worker thread and
     * its UI step.
     */
    final YJABookmark3Activity activity;
    final EditText titleForm;
    final YJABookmark3Data updateData;

    // コンストラクタ
    YJABookmark3Activity$8(YJABookmark3Activity activity, EditText titleForm, YJABookmark3Data updateData) {
        this.activity = activity;
        this.titleForm = titleForm;
        this.updateData = updateData;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.mThread.isAlive()) {
            return;
        } else {
            // Titles are compared and stored after trimming, so entering " News " while renaming a
            // folder called News changes nothing.
            inputtedTitle = YStringUtils.trim(titleForm.getText().toString().trim());
            // 更新時、タイトルが変わっていなければ何もしない
            if (updateData != null && TextUtils.equals(inputtedTitle, updateData.title)) {
                // An unchanged rename returns before the checks, so it is not rejected as an
                // existing name.
                return;
            }
            // 25 equals MAX_FOLDER_TEXT_LENGTH in the activity; a 26-character title reopens the
            // dialog with the length error.
            if (inputtedTitle.length() > 25) {
                activity.showFolderDialog(inputtedTitle, activity.getString(R.string.bookmark3_folder_title_error_2), updateData);
            } else if (TextUtils.isEmpty(inputtedTitle)) {
                activity.showFolderDialog(inputtedTitle, activity.getString(R.string.bookmark3_error_input), updateData);
            } else if (activity.mBookmarkManager.existFolder(inputtedTitle)) {
                // existFolder is called here on the UI thread, before any worker starts.
                activity.showFolderDialog(inputtedTitle, activity.getString(R.string.bookmark3_error_name_exist), updateData);
            } else {
                // The new thread is stored in mThread so a second OK press during the save is
                // dropped.
                activity.mThread = new Thread(new YJABookmark3Activity$8$1(this));
                activity.mThread.start();
            }
        }

    }
}
