/*
 * Calls onError for queued requests cancelled by TaskManager; each message carries its TaskRequest
 * and is handled on the Looper of the thread that built the manager.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import android.os.Handler;
import android.os.Message;

// キャンセルされた待機タスクのエラーをリスナーへ通知するHandler
final class MainHandler extends Handler {
    
    final TaskManager taskManager;
    MainHandler(TaskManager taskManager)
    {
        this.taskManager = taskManager;
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        TaskRequest task = (TaskRequest)msg.obj;
        task.getListener().onError();
    }
}
