package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library (a device's push service, not served): the device holds no
 * GCM registration, so its registration id is empty, and it has no GCM service to register with.
 */
public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    /** The device has no GCM service. */
    public static void checkDevice(Context context) {
        throw new UnsupportedOperationException("no GCM service on this device");
    }

    public static void register(Context context, String... senderIds) {
    }

    public static boolean isRegistered(Context context) {
        return false;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
    }
}
