/*
 * Runnable for performMediafeedSectionIds that passes the caller's list unchanged to
 * startMediafeedForArray, which filters and deduplicates it.
 */
package jp.co.weltalin.android.yjtop2.service;

import java.util.List;

final class DataUpdaterService$3 implements Runnable {
    final List sectionIds;

    DataUpdaterService$3(List list) {
        this.sectionIds = list;
    }

    public void run() {
        DataUpdaterService.startMediafeedForArray(this.sectionIds);
    }
}
