/*
 * Receives the outcome and URL of each HTTP request that asked for a callback.
 */
package jp.co.weltalin.android.smartsensor;

public interface SmartSensorRequestManagerListener {

    void onRequestComplete(boolean b, String url);
}
