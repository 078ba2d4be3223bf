/*
 * Runnable that enqueues the push opt-in job with LOGIN status; performPushOptionLogin hands it to
 * YJABackgroundHandler.
 */
package jp.co.weltalin.android.yjtop2.service;

import jp.co.weltalin.android.yjtop2.service.job.JobPushOptin;

final class DataUpdaterService$10 implements Runnable {

    DataUpdaterService$10() {}

    public void run() {
        DataUpdaterService.startPushOptinLoginChanged(JobPushOptin.LoginStatus.LOGIN);
    }
}
