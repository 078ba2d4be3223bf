/*
 * Runnable for performPushActiveTime that enqueues the push active-time job when run.
 */
package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$12 implements Runnable {

    DataUpdaterService$12() {}

    public void run() {
        DataUpdaterService.startPushActiveTime();
    }
}
