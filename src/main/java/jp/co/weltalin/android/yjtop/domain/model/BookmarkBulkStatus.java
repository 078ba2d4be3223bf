/*
 * Serializable status record holding an int status code, a list of error ids and a message, all
 * stored as passed without checks.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.List;

public class BookmarkBulkStatus implements Serializable {

    private static final long serialVersionUID = 5887738625647403406L;

    /**
     * The four codes run from 0 to 3, but the constructor does not check that bulkStatus is one of
     * them, so code reading getBulkStatus must handle other ints too.
     */
    public static final int BULK_STATUS_FINISH = 0;

    public static final int BULK_STATUS_SAVING = 1;

    public static final int BULK_STATUS_ERROR = 2;

    public static final int BULK_STATUS_NOT_FOUND = 3;

    private final int mBulkStatus;

    private final List<String> mErrorId;

    private final String mMessage;


    public BookmarkBulkStatus(int bulkStatus, List<String> errorId, String message) {
        mBulkStatus = bulkStatus;
        mErrorId = errorId;
        mMessage = message;
    }

    public int getBulkStatus() {
        return mBulkStatus;
    }

    public List<String> getErrorId() {
        return mErrorId;
    }

    public String getMessage() {
        return mMessage;
    }
}
