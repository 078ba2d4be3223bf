/*
 * Runnable for performWidgetAll that copies the section ids from a new YJAWgtManager into a list.
 * It requests one mediafeed job for them only if the list is non-empty.
 */
package jp.co.weltalin.android.yjtop2.service;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.widget.YJAWgtManager;

final class DataUpdaterService$6 implements Runnable {
    DataUpdaterService$6() {}

    public void run() {
        final YJAWgtManager wgt = new YJAWgtManager();
        // ウィジェットのセクションIDを取得.
        final List list = new ArrayList(wgt.getWidgetSectionIds());

        if (list.size() > 0) {
            DataUpdaterService.startMediafeedForArray(list);
        }
    }
}
