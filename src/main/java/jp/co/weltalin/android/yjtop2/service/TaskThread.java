/*
 * Worker loop for TaskQueueManager. Under the queue lock it takes the next TaskJob, or waits on
 * the queue when it is empty, and it runs the job outside the lock. mCurrentJob holds the job
 * being run, so enque can skip duplicates and cancel can reach it; mIsRunning is false while the
 * thread waits for work.
 */
package jp.co.weltalin.android.yjtop2.service;

import jp.co.weltalin.android.yjtop2.service.job.TaskJob;

public class TaskThread extends Thread {

    @SuppressWarnings("unused")
    private static final String TAG = TaskThread.class.getSimpleName();

    public volatile TaskJob mCurrentJob;
    private volatile boolean mIsThreadAlive = true;
    public volatile boolean mIsRunning = false;

    public void setAlive(boolean isAlive) {
        mIsThreadAlive = isAlive;
    }

    public void cancel() {
        if (mCurrentJob != null) {
            mCurrentJob.cancel();
        }
    }

    @Override
    public void run() {
        super.run();

        while (mIsThreadAlive) {
            TaskJob taskJob;
            synchronized (TaskQueueManager.sTaskQueue) {
            	taskJob = TaskQueueManager.dequeTask();
                if (taskJob == null) {
                    try {
                        mIsRunning = false;
                        TaskQueueManager.sTaskQueue.wait();
                    } catch (InterruptedException e) {
                        // Nothing to do.
                    }
                    mIsRunning = true;
                    continue;
                }
                // Set before the lock is released, so enque cannot miss the job in the gap before
                // it runs.
                mCurrentJob = taskJob;
                mIsRunning = true;
            }
            try {
                taskJob.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurrentJob = null;
        }
    }
}
