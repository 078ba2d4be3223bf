/*
 * A message-only AbsAsyncTask.TaskException subtype, so callers can catch this case by type.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.error;

import jp.co.weltalin.android.yjtop.favorites.AbsAsyncTask;

public class ItemCountExceededException extends AbsAsyncTask.TaskException {

    public ItemCountExceededException(String msg) {
        super(msg);
    }
}
