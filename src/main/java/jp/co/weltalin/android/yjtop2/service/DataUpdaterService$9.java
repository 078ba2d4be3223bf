/*
 * Runnable for performPushOption that enqueues the opt-in job without a login status argument.
 */
package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$9 implements Runnable {

    DataUpdaterService$9() {}

    public void run() {
        DataUpdaterService.startPushOptin();
    }
}
