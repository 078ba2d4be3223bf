/*
 * Static factory that pairs a new YSSensBeaconer, made from the given activity, with the page
 * parameters that each click beacon of that screen carries.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.app.Activity;

import java.util.Map;

import jp.co.weltalin.android.yssens.YSSensBeaconer;

/** Makes a screen's click beacons. */
public final class ActorContextFactory {

    private ActorContextFactory() {
    }

    public static YaActorContext create(Activity activity, Map<String, String> pageParams) {
        return new YaActorContext(new YSSensBeaconer(activity, "", "YOUR_SPACE_ID"), pageParams);
    }
}
