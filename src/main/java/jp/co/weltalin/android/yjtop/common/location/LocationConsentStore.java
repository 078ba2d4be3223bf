package jp.co.weltalin.android.yjtop.common.location;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.setting.location.LocationChangeListener;

/**
 * The screens listening to the location consent: {@link #update()} tells each of them that the
 * consent was changed.
 */
public final class LocationConsentStore {

    private static final List<LocationChangeListener> LISTENERS = new ArrayList<>();

    private LocationConsentStore() {
    }

    public static synchronized void addListener(LocationChangeListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static synchronized void removeListener(LocationChangeListener listener) {
        LISTENERS.remove(listener);
    }

    public static void update() {
        List<LocationChangeListener> listeners;
        synchronized (LocationConsentStore.class) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (LocationChangeListener listener : listeners) {
            listener.onLocationChanged();
        }
    }
}
