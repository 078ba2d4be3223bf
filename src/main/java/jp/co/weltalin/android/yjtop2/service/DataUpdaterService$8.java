/*
 * Runnable for performPushRegistrationDevice that enqueues the device registration job with id
 * -906.
 */
package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$8 implements Runnable {

    DataUpdaterService$8() {}

    public void run() {
        DataUpdaterService.startPushRegistrationDevice();
    }
}
