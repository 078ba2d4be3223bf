/*
 * Loads images into ImageViews on two low-priority worker threads that start when the class is
 * first loaded. Each static enque method either sets a cached bitmap at once or puts an ImageJob
 * on a shared queue. Both paths cancel earlier pending or running jobs for the same ImageView, so
 * an older image cannot replace a newer one. Workers wait on the queue lock, take jobs in order
 * and run those not marked cancelled.
 */
package jp.co.weltalin.android.yjtop2.service;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import jp.co.weltalin.android.yjtop2.service.ImageJob.ImageJob;
import jp.co.weltalin.android.yjtop2.service.ImageJob.ImageJobByteArray;
import jp.co.weltalin.android.yjtop2.service.ImageJob.ImageJobFitSizeUrl;
import jp.co.weltalin.android.yjtop2.service.ImageJob.ImageJobOriginalSizeUrl;
import jp.co.weltalin.android.yjtop2.utils.ImageCache;

public class ImageTaskThread extends Thread {

    private static final String TAG = ImageTaskThread.class.getSimpleName();

    /**
     * スレッド数.
     */
    private static final int MAX_THREAD = 2;

    /**
     * Shared FIFO of ImageJob objects; it is also the lock and wait/notify monitor for every queue
     * access.
     */
    private static final Queue sQueueList = new LinkedList();
    /**
     * The worker threads, scanned by cancelJobs to find a running job for a view.
     */
    private static final ArrayList sThreadList = new ArrayList();
    /**
     * ループ継続フラグ
     */
    public volatile boolean isAlive = true;
    /**
     * 実行中のジョブ
     */
    public ImageJob mJob;

    static {
        // スレッドを作成
        for (int i = 0; i < MAX_THREAD; i++) {
            final ImageTaskThread thread = new ImageTaskThread();
            thread.setName("IMAGE_TASK_" + i);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            sThreadList.add(thread);
        }
    }

    public static void enque(final String url, final ImageView imageView,
            final int width, final int height, final int imageType) {
        // キャッシュがあれば、すぐにセット
        final Bitmap cache = ImageCache.getCache(ImageCache.key(url, width, height));
        // A cache hit with a null ImageView falls through to queuing a job instead.
        if (cache != null && imageView != null) {
            cancelJobs(imageView);
            imageView.setImageBitmap(cache);
        } else {
            enque(new ImageJobFitSizeUrl(imageView, url, width, height, imageType));
        }
    }

    public static void enqueWithBitmapConfig(final String url, final ImageView imageView,
            final int width, final int height, final int imageType, Bitmap.Config config) {
        final Bitmap cache = ImageCache.getCache(ImageCache.key(url, width, height));
        if (cache != null && imageView != null) {
            cancelJobs(imageView);
            imageView.setImageBitmap(cache);
        } else {
            enque(new ImageJobFitSizeUrl(imageView, url, width, height, imageType, config));
        }
    }

    public static void enque(final String url, final ImageView imageView, final int imageType) {
        // キャッシュがあれば、すぐにセット
        final Bitmap cache = ImageCache.getCache(ImageCache.key(url, 0, 0));
        if (cache != null && imageView != null) {
            cancelJobs(imageView);
            imageView.setImageBitmap(cache);
        } else {
            enque(new ImageJobOriginalSizeUrl(imageView, url, imageType));
        }
    }

    public static void enque(final byte[] array, final ImageView imageView, final int imageType) {
        // Byte array input skips the cache lookup and is always queued.
        enque(new ImageJobByteArray(imageView, array, imageType));
    }

    /**
     * Cancelled jobs stay in the queue and are skipped by the worker, and a running job is asked
     * to cancel through its thread. The monitor is reentrant, so the call from enque, which
     * already holds it, does not block.
     */
    private static void cancelJobs(final ImageView imageView) {
        synchronized (sQueueList) {
            // 同じImageViewに対する既存のキューをキャンセル
            for (final Iterator iter = sQueueList.iterator(); iter.hasNext();) {
                final ImageJob job = (ImageJob)iter.next();
                if (imageView == job.getImageView()) {
                    job.cancel();
                }
            }

            // 既にダウンロード中ならキャンセル
            for (final Iterator iter = sThreadList.iterator(); iter.hasNext();) {
                final ImageTaskThread thread = (ImageTaskThread)iter.next();
                if (thread.mJob != null && thread.mJob.getImageView() == imageView) {
                    thread.queueCancel();
                }
            }
        }
    }

    private static void enque(ImageJob parameter) {
        synchronized (sQueueList) {
            final ImageView queueImageView = parameter.getImageView();
            if (queueImageView != null) {
                cancelJobs(queueImageView);
            }

            sQueueList.offer(parameter);
            // notify wakes at most one waiting worker for the single job just added.
            sQueueList.notify();
        }
    }

    /**
     * Returns null when the queue is empty; run calls it while already holding the lock.
     */
    public static ImageJob deque() {
        synchronized (sQueueList) {
            return (ImageJob)sQueueList.poll();
        }
    }

   /**
    * Drops all pending jobs without cancelling them; jobs already running continue.
    */
   public static void clearQueue() {
        synchronized (sQueueList) {
            sQueueList.clear();
        }
   }

    /**
     * 実行中のジョブをキャンセルする.
     */
    public void queueCancel() {
        if (mJob != null) {
            mJob.cancel();
        }
    }

    @Override
    public void run() {
        super.run();

        while (isAlive) {
            synchronized (sQueueList) {
                mJob = deque();
                // With an empty queue the worker sleeps until enque notifies it. wait releases the
                // lock meanwhile, and an interrupt just loops back to check isAlive.
                if (mJob == null) {
                    try {
                        sQueueList.wait();
                    } catch (InterruptedException e) {
                        // Nothing to do.
                    }
                    continue;
                }
            }
            // The job runs outside the lock so other threads can queue and cancel meanwhile. An
            // exception is printed and the worker keeps looping.
            if (!mJob.mIsCancel) {
                try {
                    mJob.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
