/*
 * Runnable that enqueues the push opt-in job with LOGOUT status; performPushOptionLogout hands it
 * to YJABackgroundHandler.
 */
package jp.co.weltalin.android.yjtop2.service;

import jp.co.weltalin.android.yjtop2.service.job.JobPushOptin;

final class DataUpdaterService$11 implements Runnable {

    DataUpdaterService$11() {}

    public void run() {
        DataUpdaterService.startPushOptinLoginChanged(JobPushOptin.LoginStatus.LOGOUT);
    }
}
