/*
 * Keeps a shared FIFO of TaskJob objects served by five TaskThread workers that init starts, so
 * nothing queued is processed before init runs. enque skips a job whose sectionIds are all covered
 * by a job already queued or currently running; otherwise it adds the job and wakes all waiting
 * workers. isRunning reports whether any worker is busy.
 */
package jp.co.weltalin.android.yjtop2.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import jp.co.weltalin.android.yjtop2.service.job.TaskJob;

public class TaskQueueManager {

    @SuppressWarnings("unused")
    private static final String TAG = TaskQueueManager.class.getSimpleName();
    /**
     * スレッド数.
     */
    private static final int MAX_THREAD = 5;
    /**
     * Public because TaskThread synchronizes and waits on it directly.
     */
    public static final Queue sTaskQueue = new LinkedList();
    private static ArrayList sTaskThreadList = new ArrayList();

    public static void enque(final TaskJob taskJob) {

        synchronized (sTaskQueue) {

            // 同じセクションを含むジョブが既にキューにあれば登録しない
            for (final Iterator iter = sTaskQueue.iterator(); iter.hasNext();) {
                final TaskJob originJob = (TaskJob)iter.next();
                // Example: a queued job with sections {1,2,3} blocks a new job with {2,3}, but a
                // queued {2} does not block a new {2,3}.
                if (originJob.sectionIds.containsAll(taskJob.sectionIds)) {
                    return;
                }
            }

            // 既に同じセクションの処理を行っているスレッドがある場合には登録しない
            for (final Iterator iter = sTaskThreadList.iterator(); iter.hasNext();) {
                final TaskThread thread = (TaskThread)iter.next();
                if (thread.mCurrentJob != null) {
                    TaskJob threadJob = thread.mCurrentJob;
                    try {
                        if (threadJob.sectionIds.containsAll(taskJob.sectionIds)) {
                            return;
                        }
                    } catch (NullPointerException e) {
                        // A NullPointerException while comparing also skips the new job.
                        return;
                    }
                }
            }
            sTaskQueue.offer(taskJob);
            sTaskQueue.notifyAll();
        }
    }

    public static TaskJob dequeTask() {
        synchronized (sTaskQueue) {
            return (TaskJob)sTaskQueue.poll();
        }
    }

    public static final void init() {

        // スレッドを作成
        for (int i = 0; i < MAX_THREAD; i++) {
        	TaskThread taskThread = new TaskThread();
        	taskThread.setName("DataThread" + i);
        	taskThread.setPriority(Thread.MIN_PRIORITY);
        	taskThread.start();
        	sTaskThreadList.add(taskThread);
        }
    }

    /**
     * Reads each thread's volatile mIsRunning without locking, so the answer can change right
     * after it returns.
     */
    public static boolean isRunning() {
        // データ取得タスクが実行中か否かを取得
        for (final Iterator iter = sTaskThreadList.iterator(); iter.hasNext();) {
            final TaskThread thread = (TaskThread)iter.next();
            if (thread.mIsRunning) {
                return true;
            }
        }
        return false;
    }
}
