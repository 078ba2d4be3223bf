/*
 * Supplies a download progress listener that ignores every progress update.
 */
package jp.co.weltalin.android.minp

import jp.co.weltalin.android.minp.repository.DownloadCallbacks.DownloadProgressListener

internal object NoOpProgressListener : DownloadProgressListener {
    override fun onProgress(progress: Int) {}
}
