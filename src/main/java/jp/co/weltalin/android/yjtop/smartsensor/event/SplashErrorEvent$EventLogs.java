/*
 * Builds "fav_rsrc" custom events for failures during splash start-up, with category "sp_ini" for
 * initialisation and "sp_up" for upgrade. Both record the failing step's value and the throwable's
 * string form.
 */
package jp.co.weltalin.android.yjtop.smartsensor.event;

import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

public class SplashErrorEvent$EventLogs {

    public static CustomEvent initError(final SplashErrorEvent$Function function, final Throwable throwable) {
        return CustomEvent.create("fav_rsrc", new HashMap<String, String>() {
            {
                put("category", "sp_ini");
                put("func", function.value);
                // Throwable.toString gives the class name, followed by ": " and the message when
                // there is one.
                put("exp", throwable.toString());
            }
        });
    }

    public static CustomEvent upgradeError(final SplashErrorEvent$Function function, final Throwable throwable) {
        return CustomEvent.create("fav_rsrc", new HashMap<String, String>() {
            {
                put("category", "sp_up");
                put("func", function.value);
                put("exp", throwable.toString());
            }
        });
    }
}
