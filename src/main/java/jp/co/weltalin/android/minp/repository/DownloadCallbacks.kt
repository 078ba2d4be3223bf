package jp.co.weltalin.android.minp.repository

/**
 * Callbacks of a package download.
 */
interface DownloadCallbacks {
    /** Told the percentage (0..100) of a download as it goes. */
    interface DownloadProgressListener {
        fun onProgress(progress: Int)
    }
}
