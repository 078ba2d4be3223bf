package jp.co.weltalin.android.common.browser;

import android.content.SharedPreferences;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

/**
 * WebSettings calls that only some platform versions have; they are looked up at run time and
 * skipped where the platform lacks them.
 */
final class YCBHiddenAPIs {

    /** Plug-in use of a page (WebSettings.PluginState of the platforms that had it). */
    enum YCBPluginState {
        ON, ON_DEMAND, OFF
    }

    private YCBHiddenAPIs() {
    }

    static void setPluginState(WebSettings settings, YCBPluginState state) {
        try {
            Class<?> type = Class.forName("android.webkit.WebSettings$PluginState");
            Object value = type.getMethod("valueOf", String.class).invoke(null, state.name());
            invoke(settings, "setPluginState", type, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Platform without plug-ins.
        }
    }

    static void setPageCacheCapacity(WebSettings settings, int capacity) {
        invoke(settings, "setPageCacheCapacity", int.class, capacity);
    }

    static void setWorkersEnabled(WebSettings settings, boolean enabled) {
        invoke(settings, "setWorkersEnabled", boolean.class, enabled);
    }

    static void applyOrCommit(SharedPreferences.Editor editor) {
        editor.apply();
    }

    private static void invoke(WebSettings settings, String name, Class<?> type, Object value) {
        try {
            Method m = settings.getClass().getMethod(name, type);
            m.invoke(settings, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Not on this platform.
        }
    }
}
