/*
 * A MatrixCursor with only an _id column and no rows, which the adapter's convertToString maps to
 * null.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.database.MatrixCursor;

/**
 * _id列のみを持つダミーカーソル
 *
 */
final class SearchLayout$DummyCursor extends MatrixCursor {

    private static final String[] COLS = {
        "_id",
    };

    /**
     * コンストラクタ
     */
    public SearchLayout$DummyCursor() {
        super(COLS);
    }
}
