/*
 * Lists the ways the floating instant-search browser can close, each carrying the close-type
 * string that is sent with the close log event.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

enum EndCause {
    /** 検索画面のドラッグ操作によって終了 */
    FLICK("flick"),
    /** ×ボタンで終了 */
    BUTTON("button"),
    /** 余分な領域をタップして終了 */
    TOUCH_OUTSIDE("out_tap"),
    /** ヘッダやリンクのタップで検索結果へ遷移して終了 */
    SEARCH("srch_tap"),
    /** 戻るボタン等で終了 */
    OTHER("other");

    private final String mCloseType;

    EndCause(String closeType) {
        this.mCloseType = closeType;
    }

    String getCloseType() {
        return mCloseType;
    }
}
