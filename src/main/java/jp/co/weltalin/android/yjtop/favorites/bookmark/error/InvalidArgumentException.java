/*
 * A message-only AbsAsyncTask.TaskException subtype, also the parent type of InvalidUrlException.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.error;

import jp.co.weltalin.android.yjtop.favorites.AbsAsyncTask;

public class InvalidArgumentException extends AbsAsyncTask.TaskException {

    public InvalidArgumentException(String msg) {
        super(msg);
    }

}
