/*
 * Lists the local bookmark operations whose failures are logged, and each constant's string
 * becomes the "func" entry of a bookmark error event.
 */
package jp.co.weltalin.android.yjtop.smartsensor.event;

public enum LocalBookmarkErrorEvent$Function {
    SELECT("local_bookmark_select"),
    COUNT("local_bookmark_count"),
    GET("local_bookmark_get"),
    MOVE("local_bookmark_move"),
    ADD("local_bookmark_add"),
    EDIT("local_bookmark_edit"),
    DELETE("local_bookmark_delete");
    
    public final String value;

    LocalBookmarkErrorEvent$Function(String value) {
        this.value = value;
    }
}
