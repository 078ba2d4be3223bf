/*
 * A message-only AbsAsyncTask.TaskException subtype, so callers can catch this case by type.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.error;

import jp.co.weltalin.android.yjtop.favorites.AbsAsyncTask;

public class FolderCountExceededException extends AbsAsyncTask.TaskException {

    public FolderCountExceededException(String msg) {
        super(msg);
    }
}
