package jp.co.weltalin.android.yjtop.common;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id, read from Google Play services off the main thread; null where it
 * cannot be read (no Play services) or the user limited ad tracking.
 */
public class AdvertisingIdProvider {

    private final Context context;

    public AdvertisingIdProvider(Context context) {
        this.context = context;
    }

    @Nullable
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            return null;
        }
    }
}
