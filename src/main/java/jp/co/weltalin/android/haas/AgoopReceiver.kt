/*
 * Forwards received broadcasts to AgoopSendJobIntentService for background work, passing the same
 * context and intent.
 */
package jp.co.weltalin.android.haas

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.service.AgoopSendJobIntentService

class AgoopReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        SdkLog.debug(TAG, "onReceive")
        // Intents with no extras bundle are ignored and never enqueued.
        intent.extras ?: return
        AgoopSendJobIntentService.enqueueWork(context, intent)
    }

    companion object {
        private const val TAG = "AgoopReceiver"
    }
}
