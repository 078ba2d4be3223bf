/*
 * A message-only AbsAsyncTask.TaskException subtype, so callers can catch this case by type.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.error;

import jp.co.weltalin.android.yjtop.favorites.AbsAsyncTask;

public class ItemNotFoundException extends AbsAsyncTask.TaskException {

    public ItemNotFoundException(String msg) {
        super(msg);
    }
}
