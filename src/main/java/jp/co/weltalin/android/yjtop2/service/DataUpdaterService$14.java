/*
 * Runnable for performQuriosity that passes the captured ignore flag to startQuriosity as forced.
 */
package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$14 implements Runnable {
    final boolean ignore;

    DataUpdaterService$14(boolean ignore) {
        this.ignore = ignore;
    }

    public void run() {
        DataUpdaterService.startQuriosity(ignore);
    }
}
