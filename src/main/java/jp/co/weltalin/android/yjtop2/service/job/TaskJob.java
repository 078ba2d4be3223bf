/*
 * Base of every job. It gives each instance a numeric key, a cache file path made unique by time,
 * and a state, and it supplies shared helpers for error models, widget refresh and package
 * broadcasts, each of which loops over the job's section ids. Subclasses implement run; cancel
 * only sets the state, which running code has to poll.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABroadcastUtils;
import jp.co.weltalin.android.yjtop.widget.YJAWgtManager;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

public abstract class TaskJob {
    private static String TAG = TaskJob.class.getSimpleName();

    /**
     * Ten minutes in ms, the freshness window used by TaskApiJob.checkOverTime.
     */
    protected static final int TENMINUTES_AGO = 600000;

    /**
     * Shared counter, so keys are distinct across all jobs, starting at 0.
     */
    protected static final AtomicLong sNumbering = new AtomicLong();

    protected static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    protected String fileName;
    protected String filePath;

    public Long key;
    public List sectionIds;
    protected String url;
    protected int state;

    public final static int STATE_WAITING = 0;
    public final static int STATE_ALIVE = 1;
    /** Jobキャンセルの定数 */
    public final static int STATE_CANCEL = 0x100000;

    /**
     * The file name gets the current time appended, e.g. name w at 12345 ms becomes w12345, so
     * jobs with the same name created in different milliseconds use different files.
     */
    public TaskJob(List sectionIds, String fileName) {
        this.state = STATE_WAITING;
        this.key = sNumbering.getAndIncrement();
        this.sectionIds = sectionIds;
        this.filePath = getCacheFilePath(fileName);
    }

    public final void cancel() {
        state = STATE_CANCEL;
    }

    /**
     * Creates the cache directory if needed and, as a side effect, stores the timestamped name in
     * fileName.
     */
    private final String getCacheFilePath(String fileName) {
        File dir = YJAApplication.getAppContext().getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.fileName = fileName + System.currentTimeMillis();
        return new File(dir, this.fileName).getAbsolutePath();
    }

    protected ErrorModel createErrorModel(Throwable e) {
        // Default error id is 1; TaskApiJob.run passes 7 for an expired login.
        return createErrorModel(e, 1);
    }

    protected ErrorModel createErrorModel(Throwable e, int id) {
        ErrorModel model = new ErrorModel();
        model.id = id;
        model.message = e.getMessage();
        return model;
    }

    abstract public void run();

    protected void updateWidget() {
        YJAWgtManager wgtMgr = new YJAWgtManager();
        for (Integer sectionId : (List<Integer>) this.sectionIds) {
            wgtMgr.updateWidgetFromSectionId(sectionId, false);
        }
    }

    protected void failure() {
    }

    protected final void startSendBroadcast() {
        execSendBroadcast("jp.co.weltalin.android.yjtop.ACTION_START_UPDATE", null);
    }

    protected final void successSendBroadcast() {
        execSendBroadcast("jp.co.weltalin.android.yjtop.ACTION_CHANGE", null);
    }

    protected final void failedSendBroadcast(ErrorModel error) {
        execSendBroadcast("jp.co.weltalin.android.yjtop.ACTION_FAILED", error);
    }

    /**
     * Sends one broadcast per section id with the same action and error; the error is null for the
     * start and change actions.
     */
    protected final void execSendBroadcast(String action, ErrorModel error) {
        for (Integer sectionId : (List<Integer>) this.sectionIds) {
            YJABroadcastUtils.sendPackageBroadcast(action, sectionId.intValue(), error);
        }
    }


}
