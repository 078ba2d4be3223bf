/*
 * Builds a "fav_rsrc" custom event for a failed local bookmark operation, tagged with category
 * "lbkmk", the operation's value and the throwable's string form.
 */
package jp.co.weltalin.android.yjtop.smartsensor.event;

import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

public class LocalBookmarkErrorEvent$EventLogs {

    public static CustomEvent bookmarkError(final LocalBookmarkErrorEvent$Function function, final Throwable throwable) {
        return CustomEvent.create("fav_rsrc", new HashMap<String, String>() {
            {
                put("category", "lbkmk");
                put("func", function.value);
                put("exp", throwable.toString());
            }
        });
    }
}
