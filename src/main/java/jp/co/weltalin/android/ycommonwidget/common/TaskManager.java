/*
 * Runs HTTP GET requests as FetchTasks, at most three at a time per manager, holding the rest in a
 * FIFO queue. load starts or queues a TaskRequest keyed by its URL; a finished FetchTask calls
 * removeTask then startPending to pull queued requests. The queue is static and so shared by every
 * TaskManager, while active tasks belong to one instance. Cancelled queued requests get onError
 * through the handler; cancelled running ones get it from FetchTask.onCancelled.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * HTTP GETを発行する処理を行うクラスです。
 */
public final class TaskManager {
    
    /**
     * コンストラクタ
     */
    public TaskManager() {
    }
    
    /**
     * 実行待ちのタスクキュー
     */
    private static final LinkedList pendingQueue = new LinkedList();
    public static boolean paused = false;

    /**
     * 実行中アクティブタスク
     */
    private final ArrayList activeTasks = new ArrayList();
    
    /**
     * Created with the manager, so it binds to the creating thread's Looper, which that thread
     * must have.
     */
    final Handler handler = new MainHandler(this);
    
    /**
     * タスクのURLをロードする
     */
    private void startTask(TaskRequest task){
        
        // すでに同じキーのactiveなtaskがあれば何もしない
        if(hasActiveTask(task.getKey()))
        {
            // A request whose key matches a running task is dropped here without any callback.
            return;
        }
        FetchTask fetch_task = new FetchTask(this);
        // Added before execute so the slot is counted at once.
        activeTasks.add(fetch_task);
        fetch_task.isCancelled();
        fetch_task.execute(new TaskRequest[]{task});
    }
    
    private boolean hasActiveTask(String key){
        for(int i=0;i<activeTasks.size();i++){
            FetchTask task = (FetchTask)activeTasks.get(i);
            if(task.isRunning() && task.getTask().getKey().equals(key)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * キュー中・実行中の処理を全て終了する
     */
    public final void cancelAll()
    {
        Message msg;
        
        // キューに保管されている物をエラーで返す
        for (ListIterator iterator = pendingQueue.listIterator(0); iterator.hasNext();)
        {
            TaskRequest task = (TaskRequest)iterator.next();
            // Each queued request is posted to the handler, which calls its onError later, and
            // then removed from the queue.
            msg = handler.obtainMessage(0, task);
            handler.sendMessage(msg);
            iterator.remove();
            continue;
        }
        
        // 実行中の物はキャンセルする
        for(int i = 0; i < activeTasks.size(); i++){
            FetchTask task = (FetchTask)activeTasks.get(i);            
            task.cancel(true /* mayInterruptIfRunning */);
        }
        
        pendingQueue.clear();
        // Cleared at once so new loads get slots; later removeTask calls from the cancelled tasks
        // find nothing to remove.
        activeTasks.clear();
    }

    public final void cancel2(String key) {
        // キューに保管されている物をエラーで返す
        for (ListIterator iterator = pendingQueue.listIterator(0); iterator.hasNext();)
        {
            TaskRequest task = (TaskRequest)iterator.next();
            if(task.getKey().equals(key)){
                Message msg = handler.obtainMessage(0, task);
                handler.sendMessage(msg);
                iterator.remove();            	
            }
        }
        
        // 実行中の物はキャンセルする
        for(int i = 0; i < activeTasks.size(); i++){
            FetchTask task = (FetchTask)activeTasks.get(i);
            // Only running tasks with this key are cancelled; they stay in the list until
            // onCancelled removes them.
            if(task.isRunning() && task.getTask().getKey().equals(key)){
                task.cancel(true);
            }
        }
    }


    /**
     * URLをロード
     *
     * @param urlString URL
     * @param listener リスナー
     * @param tag 次のリスナーへ送るデータ
     */
    public final void load(String urlString, TaskListener listener, Object tag)
    {
        // 実行中アクティブタスクが3つ未満の場合そのままタスク実行
        if (activeTasks.size() < 3) {
            // With two active tasks a new call starts at once; with three it is queued.
            startTask(new TaskRequest(urlString, listener, tag));            
        } else {
        // 実行中アクティブタスクが3つ以上の場合キューに加える
            pendingQueue.add(new TaskRequest(urlString, listener, tag));
        }
    }
    
    final void removeTask(FetchTask task){
        activeTasks.remove(task);
    }

    final void startPending(){
        // アクティブタスクが3つ未満の場合キューから取り出して実行
        while(activeTasks.size() < 3 && !pendingQueue.isEmpty()){
            // startTask may drop a duplicate without taking a slot, so the loop keeps draining
            // until three are active or the queue is empty.
            startTask((TaskRequest)pendingQueue.remove());
        }
    }

	public final boolean isLoading(String key) {
        // True if the key is queued or held by a running task.
        for (ListIterator iterator = pendingQueue.listIterator(0); iterator.hasNext();)
        {
            TaskRequest task = (TaskRequest)iterator.next();
            if(task.getKey().equals(key)){
                return true;            	
            }
        }
        return hasActiveTask(key);
	}

}
