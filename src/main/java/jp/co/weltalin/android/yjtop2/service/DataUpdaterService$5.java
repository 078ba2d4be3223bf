/*
 * Runnable for performTopicsAll that wraps the topics constant array as a list and sends it to
 * startMediafeedForArray.
 */
package jp.co.weltalin.android.yjtop2.service;

import java.util.Arrays;

import jp.co.weltalin.android.yjtop.YJAConstants;

final class DataUpdaterService$5 implements Runnable {
    DataUpdaterService$5() {}

    public void run() {
        DataUpdaterService.startMediafeedForArray(Arrays
                .asList(YJAConstants.GROUP_SECTION_ARRAY_TOPICS_ALL));
    }
}
