/*
 * Gets one location fix asynchronously from the network provider, or from GPS when network is
 * disabled, with a ten-second timeout. requestCurrentLocation creates a Handler on the given or
 * current looper. A MSG_GET_LOCATION message starts updates and schedules the timeout, and
 * MyLocationListener posts success or failure messages back to that handler. The first result or
 * failure removes the updates, calls the listener once and sets a done flag, so later messages are
 * ignored.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class YJALocationUtils {
    private static final String TAG = YJALocationUtils.class.getSimpleName();

    public interface YJALocationListener {
        void onSuccess(Location location);

        void onFailure();
    }

    public static final int MSG_LOCATION_RESULT = 0;
    public static final int MSG_GET_LOCATION_FAILED = 1;
    public static final int MSG_GET_LOCATION = 2;

    /**
     * In milliseconds: 10 * 1000 = 10000, or ten seconds from the start of updates until the
     * failure message fires.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Passes no looper, so the current thread's looper is used and this form needs a thread with
     * one, such as the main thread.
     */
    public static void requestCurrentLocation(Context context, YJALocationListener  listener) throws YJANoGpsException {
        requestCurrentLocation(context, listener, null);
    }

    public static void requestCurrentLocation(Context context, final YJALocationListener listener, Looper looper) throws YJANoGpsException {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        final String provider;
        // Network is preferred when both providers are enabled. With neither enabled the method
        // throws YJANoGpsException before anything is registered.
        if (network) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (gps) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            throw new YJANoGpsException();
        }


        if (looper == null) {
            looper = Looper.myLooper();
        }

        // With no looper passed in and none on the current thread there is nowhere to deliver
        // callbacks, so the call fails right away.
        if (looper == null) {
            throw new IllegalStateException("no looper");
        }

        final MyLocationListener myListener = new MyLocationListener();
        Handler handler = new Handler(looper) {
            private boolean mIsDone = false;

            @Override
            public void handleMessage(Message msg) {
                // Pending result and timeout messages are cleared on every message, so after a
                // result arrives the scheduled timeout no longer fires.
                removeMessages(MSG_LOCATION_RESULT);
                removeMessages(MSG_GET_LOCATION_FAILED);

                if (!mIsDone) {
                    switch (msg.what) {
                        case MSG_GET_LOCATION:
                            // Zero minimum time and distance ask for updates as often as the
                            // provider gives them; only the first one reaches the listener.
                            locationManager.requestLocationUpdates(provider, 0, 0, myListener);
                            sendEmptyMessageDelayed(MSG_GET_LOCATION_FAILED, TIMEOUT);
                            break;

                        case MSG_GET_LOCATION_FAILED:
                            locationManager.removeUpdates(myListener);
                            listener.onFailure();
                            mIsDone = true;
                            break;

                        case MSG_LOCATION_RESULT:
                            locationManager.removeUpdates(myListener);
                            listener.onSuccess((Location) msg.obj);
                            mIsDone = true;
                            break;
                    }
                }
            }
        };

        // The handler has to be set before updates start, since the listener posts to it from its
        // callbacks.
        myListener.setHandler(handler);
        // Registration is deferred to the handler, so requestLocationUpdates runs on the chosen
        // looper's thread.
        handler.sendEmptyMessage(MSG_GET_LOCATION);
    }

    public static final class YJANoGpsException extends Exception {}

    /**
     * Forwards provider callbacks to the handler as messages. A new location becomes
     * MSG_LOCATION_RESULT with the location as obj, and a status change away from AVAILABLE
     * becomes MSG_GET_LOCATION_FAILED.
     */
    static class MyLocationListener implements LocationListener {
        private Handler handler;

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status != LocationProvider.AVAILABLE){
                handler.obtainMessage(MSG_GET_LOCATION_FAILED).sendToTarget();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            handler.obtainMessage(MSG_GET_LOCATION_FAILED).sendToTarget();
        }

        @Override
        public void onProviderDisabled(String provider) {
            handler.obtainMessage(MSG_GET_LOCATION_FAILED).sendToTarget();
        }

        @Override
        public void onLocationChanged(Location location) {
            handler.obtainMessage(MSG_LOCATION_RESULT, location).sendToTarget();
        }
    }
}
