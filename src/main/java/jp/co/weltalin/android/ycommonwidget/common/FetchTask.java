/*
 * Fetches one TaskRequest for a TaskManager as an AsyncTask: the background step opens the URL
 * through HttpLoader, stores stream and status on the request and has its listener parse them. On
 * the UI thread it then calls onLoaded if parsing succeeded and frees its slot so queued requests
 * start; cancellation instead disconnects, reports onError and frees the slot.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * URLレスポンスを取得するAsyncTaskです
 *
 */
final class FetchTask extends AsyncTask {

    /**
     * コンストラクタ
     */
    FetchTask(TaskManager manager){
        this.manager = manager;
        worker = new HttpLoader(this);
    }
    
    private boolean loaded = false;
    private HttpLoader worker;
    /**
     * タスク情報
     */
    TaskRequest task;
    TaskManager manager;

    final static ArrayList runningTasks = new ArrayList();
    
    final boolean isRunning(){
        return worker.running;
    }
    
    final TaskRequest getTask(){
        return task;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        task = ((TaskRequest[])params)[0];        
        String url = task.getKey();
        task.stream = worker.open(url);
        task.status = worker.status;
        // A false parse result later yields neither onLoaded nor onError.
        if (!isCancelled() && task != null && task.getListener() != null) {
            loaded = task.getListener().parseResponse(task);
        }
        return null;
    }

    @Override
    protected final void onCancelled()
    {
        worker.running = false;
        if (worker.connection != null) {
            worker.connection.disconnect();
        }
        if(task != null && task.getListener() != null){
            task.getListener().onError();
        }        
        manager.removeTask(this);
    }

    // UIスレッドで動く
    @Override
    protected final void onPostExecute(Object result)
    {
        if (!isCancelled() && loaded && task != null && task.getListener() != null) {
            task.getListener().onLoaded(task);
        }
        
        // Removal must come before startPending so this finished task no longer counts toward the
        // three-slot limit.
        manager.removeTask(this);
        // 次のtaskを実行
    	manager.startPending();
    }
}
