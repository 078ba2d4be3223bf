/*
 * Serializable holder of a bulk id string and a list of error ids, both stored exactly as passed;
 * neither is checked for null, and the list is neither copied nor wrapped.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.List;

public class BookmarkBulkId implements Serializable {

    private static final long serialVersionUID = -6323227336816158985L;

    private final String mBulkId;
    private final List<String> mErrorId;

    public BookmarkBulkId(String bulkId, List<String> errorId) {
        mBulkId = bulkId;
        mErrorId = errorId;
    }

    public String getBulkId() {
        return mBulkId;
    }

    public List<String> getErrorId() {
        return mErrorId;
    }
}
