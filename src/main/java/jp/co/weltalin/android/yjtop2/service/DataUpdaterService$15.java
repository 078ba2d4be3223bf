/*
 * Runnable for performQuriosityWithoutLogin that passes ignore as forced to
 * startQuriosityWithoutLogin, skipping the login check.
 */
package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$15 implements Runnable {
    final boolean ignore;

    DataUpdaterService$15(boolean ignore) {
        this.ignore = ignore;
    }

    public void run() {
        DataUpdaterService.startQuriosityWithoutLogin(ignore);
    }
}
