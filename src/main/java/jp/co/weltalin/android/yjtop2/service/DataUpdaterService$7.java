/*
 * Runnable for performPushToken that enqueues the push token job with id -905.
 */
package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$7 implements Runnable {
    DataUpdaterService$7() {}

    public void run() {
        DataUpdaterService.startPushRequestToken();
    }
}
