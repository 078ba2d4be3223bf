package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library (a device's push service, not served): the device holds no
 * GCM registration, so its registration id is empty.
 */
public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
