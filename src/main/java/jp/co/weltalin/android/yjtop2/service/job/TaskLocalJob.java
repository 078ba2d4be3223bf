/*
 * Job that only loads local data: it broadcasts start, calls load and broadcasts a change, or
 * sends a failure broadcast with error id 1 if load throws. Unlike TaskApiJob.run, it refreshes no
 * widgets, deletes no file and never calls failure.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.util.List;

public abstract class TaskLocalJob extends TaskJob {

    private static String TAG = TaskLocalJob.class.getSimpleName();

    public TaskLocalJob(List sectionIds, String fileName) {
        super(sectionIds, fileName);
    }

    /**
     * JobLocalでの共通処理
     */
    @Override
    public void run() {
        try {
            // TaskJob開始のブロードキャスト
            this.startSendBroadcast();
            load();
            // TaskJob終了のブロードキャスト
            this.successSendBroadcast();
        } catch (Exception e) {
            failedSendBroadcast(createErrorModel(e, 1));
        }
    }

    abstract protected void load();

}
