/*
 * Runs on the shared handler thread and turns each message posted by SmartSensorManager into
 * beacon work: it builds the pending beacon URL in the manager's mBuilder, stores finished URLs in
 * the log database, and sends stored logs through the request manager. Session start messages
 * first flush stored logs when online, then append the caller's extra parameters. End messages
 * finish the URL, store it and call sendFinishLog. Request results come back as success or fail
 * messages. A failed URL is stored again, and once mFinishThreadFlag is set and mAfterCount
 * reaches mPreCount, the manager's finish resets the shared state. Every message is ignored unless
 * this install is in the sampling group.
 */
package jp.co.weltalin.android.smartsensor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no state of its own and reads and writes the package-private fields of the one manager it
 * is bound to.
 */
public class SmartSensorManager$HandlerCallback implements Handler.Callback {

    final SmartSensorManager mManager;

    protected SmartSensorManager$HandlerCallback(SmartSensorManager manager) {
        mManager = manager;
    }


    /**
     * Returning false lets Handler also call its own handleMessage, which does nothing for the
     * plain Handler built in the manager's constructor.
     */
    public boolean handleMessage(Message msg) {

        // The rate is 20 and the stored number is 0 to 99, so 20 of the 100 possible numbers pass.
        // For other installs every message is dropped, including request results.
        if (!mManager.mSamplingManager.isSamplingTarget(SmartSensorManager.SAMPLING_TARGET_RATE)) {
            return false;
        }

        switch ((msg.what)) {

            case SmartSensorManager.THREAD_CB_START_APPLICATION_SESSION:

                // createUriBilder keeps an existing builder, so parameters added by earlier event
                // messages stay in this URL. An empty host means addBaseQuery has not yet run on
                // it.
                mManager.createUriBilder();

                if (TextUtils.isEmpty(mManager.mBuilder.build().getHost())) {

                    mManager.addBaseQuery();

                    // Example: a clock of 1,000,000 ms appends evnt,t=enter,1000.
                    mManager.mBuilder.appendQueryParameter(
                            "evnt,t",
                            "enter," +
                                    System.currentTimeMillis() / 1000);

                    // runc is appended only when the stored run count is nonzero.
                    int num = mManager.countRun();
                    if (num != 0) {
                        mManager.mBuilder.appendQueryParameter(SmartSensorManager.KEY_RUN_COUNT,
                                String.valueOf(num));
                    }
                }

                // The start URL is stored, not sent. The flag makes the next START_SESSION skip
                // its flush, and nulling mBuilder makes the next message begin a fresh URL.
                String sessionBaseUrl = mManager.mBuilder.build().toString();
                mManager.insertLog(sessionBaseUrl);
                mManager.mStartAppFlag = true;

                mManager.mBuilder = null;

                break;

            case SmartSensorManager.THREAD_CB_END_APPLICATION_SESSION:

                // Same steps as the start case, but with leave and no run count;
                // sendFinishLog(true) then tries to send everything stored.
                mManager.createUriBilder();

                if (TextUtils.isEmpty(mManager.mBuilder.build().getHost())) {

                    mManager.addBaseQuery();

                    mManager.mBuilder.appendQueryParameter(
                            "evnt,t",
                            "leave,"
                                    + System.currentTimeMillis() / 1000);
                }

                String appendUrl = mManager.mBuilder.build().toString();
                mManager.insertLog(appendUrl);

                mManager.mBuilder = null;

                sendFinishLog(true);

                break;

            case SmartSensorManager.THREAD_CB_START_SESSION:

                long countln = mManager.getRecordCount();
                // Flushes only when the table exists, holds at least one row and no application
                // start is pending; each sendLog clears mStartAppFlag again.
                if (mManager.isLogTable() && countln >= 1 && !mManager.mStartAppFlag) {
                    // オフライン時はクエリを追加せずに終了
                    if (!SmartSensorUtil.isNetWorkAvail(mManager.mContext)) {
                        break;
                    }
                    ArrayList<SmartSensorDatabaseHelper$LogData> list = mManager.loadLogList();
                    for (SmartSensorDatabaseHelper$LogData data : list) {
                        sendLog(data);
                    }
                    // At 24 or more rows the oldest are deleted and the limit URL is requested
                    // without a callback, so it never counts toward mAfterCount.
                    if (countln >= SmartSensorManager.LIMIT) {
                        mManager.deleteOldRecode();
                        send(SmartSensorManager.RD_LIMIT_URL);
                    }
                } else {
                    // Only calls getInstance and discards its result.
                    SmartSensorDatabaseHelper.getInstance(mManager.mContext);
                }

                // The cast relies on startSession having posted a HashMap as msg.obj.
                mManager.addQuery((HashMap<String, String>) msg.obj);
                break;

            case SmartSensorManager.THREAD_CB_END_SESSION:

                mManager.createUriBilder();

                if (TextUtils.isEmpty(mManager.mBuilder.build().getHost())) {
                    mManager.addBaseQuery();
                }

                // dur is the number of seconds since startSession, and it stays 0 if no session
                // start was recorded. Example: a start at 1000 s and an end at 1042 s give
                // pv,t,dur=page,1000,42. A null page id is written as the text null.
                long sessionendTime = 0;
                if (mManager.mSessionStartTime != 0) {
                    sessionendTime = System.currentTimeMillis() / 1000 - mManager.mSessionStartTime;
                }

                mManager.mBuilder.appendQueryParameter("pv,t,dur",
                        mManager.mPageId + "," +
                                mManager.mSessionStartTime + "," +
                                sessionendTime);

                String setSessionUrl = mManager.mBuilder.build().toString();
                mManager.insertLog(setSessionUrl);

                mManager.mBuilder = null;

                sendFinishLog(true);
                break;

            case SmartSensorManager.THREAD_CB_EVENT_LOG:

                mManager.addQuery((HashMap<String, String>) msg.obj);
                break;

            case SmartSensorManager.THREAD_CB_EVENT_SEARCH_QUERY_LOG:

                mManager.addSearchQuery((HashMap<String, String>) msg.obj);
                break;

            case SmartSensorManager.THREAD_CB_COMPLETE_SUCCESS_LOG:

                // A batch is done once the replies counted by onRequestComplete reach the size
                // sendFinishLog recorded. onRequestComplete raises mAfterCount before posting this
                // message.
                if (mManager.mFinishThreadFlag) {
                    if (mManager.mPreCount <= mManager.mAfterCount) {
                        mManager.finish();
                    }
                }
                break;

            case SmartSensorManager.THREAD_CB_COMPLETE_FAIL_LOG:

                String url = (String) msg.obj;

                // A failed send writes its URL back into the log table, subject to the same
                // 8000-character limit.
                mManager.insertLog(url);

                if (mManager.mFinishThreadFlag) {
                    if (mManager.mPreCount <= mManager.mAfterCount) {
                        mManager.finish();
                    }
                }

                break;

            default:
                //nop
        }
        return false;
    }

    /**
     * When online with at least one stored row, it sends every stored log, recording the batch
     * size in mPreCount and zeroing mAfterCount so the completion messages can tell when the batch
     * is done. The flag is set after the sends start. Otherwise it calls finish at once if forced,
     * or when the session intent is missing or is not ACTION_MAIN.
     */
    private void sendFinishLog(boolean force) {

        if (SmartSensorUtil.isNetWorkAvail(mManager.mContext) && mManager.getRecordCount() >= 1) {
            ArrayList<SmartSensorDatabaseHelper$LogData> list = mManager.loadLogList();
            mManager.mPreCount = list.size();
            mManager.mAfterCount = 0;
            for (SmartSensorDatabaseHelper$LogData data : list) {
                sendLog(data);
            }
            // Here the count is taken again after the sends start, and only more than 24 rows
            // triggers the trim and the limit request.
            if (mManager.getRecordCount() > SmartSensorManager.LIMIT) {
                mManager.deleteOldRecode();
                send(SmartSensorManager.RD_LIMIT_URL);
            }

            mManager.mFinishThreadFlag = true;

        } else if (force || mManager.mIntent == null
                || !Intent.ACTION_MAIN.equals(mManager.mIntent.getAction())) {
            mManager.finish();
        }
    }

    /**
     * Copies the manager's current cookies into the request manager before each request, and asks
     * for a callback so the result reaches onRequestComplete.
     */
    private void sendLog(SmartSensorDatabaseHelper$LogData data) {

        mManager.mStartAppFlag = false;
        mManager.mSSRM.setBCookie(mManager.mBCookie);
        mManager.mSSRM.setYTCookie(mManager.mYTCookie);
        mManager.mSSRM.doHttpRequest(data.mLogUrl);
    }

    /**
     * No callback is requested, so the result reaches neither mAfterCount nor the fail path.
     */
    private void send(String url) {
        mManager.mSSRM.doHttpRequest(url, false);
    }
}
