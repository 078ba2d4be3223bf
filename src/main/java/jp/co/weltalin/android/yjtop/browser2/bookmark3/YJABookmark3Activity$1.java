/*
 * Turns the status codes that worker threads send back into feedback on the activity's screen.
 * Code 2 shows the folder-limit error dialog, code 0 shows the generic error dialog and code 3
 * shows the folder-created toast. Any other code, such as the 100000 sent after a failed move,
 * produces nothing.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.os.Handler;
import android.os.Message;

import jp.co.weltalin.android.yjtop.R;

class YJABookmark3Activity$1 extends Handler {

    final YJABookmark3Activity activity;

    YJABookmark3Activity$1(YJABookmark3Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            activity.showErrorDialog(activity.getString(R.string.bookmark3_error_over_max_folders), activity.getString(R.string.bookmark3_error_over_max_folders_text));

        } else if (msg.what == 0) {
            activity.showErrorDialog(activity.getString(R.string.bookmark3_error_unkown), activity.getString(R.string.bookmark3_error_unkown_text));
        } else if (msg.what == 3) {
            activity.toast(activity.getString(R.string.bookmark3_folder_finish_create));
        }
    }
}
