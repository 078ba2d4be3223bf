package jp.co.weltalin.android.yjtop.domain.kisekae

/** Told the overall progress (0..100) of a theme download. */
interface ProgressObserver {
    fun onProgress(progress: Int)
}

/** Told when the theme's tab-bar images are saved. */
fun interface CompletionListener {
    fun onComplete()
}

/** Not enough free space for a theme download: the user is told to make room. */
class DownloadNoticeException : Exception()

/**
 * The steps of a theme download as one progress: the package download up to 80, unpacking 90,
 * the tab-bar images 100.
 */
class ProgressState(private val progressObserver: ProgressObserver) {

    fun updateProgress(downloadProgress: Int) = progressObserver.onProgress(downloadProgress.coerceIn(0, 100) * 80 / 100)

    fun onUncompressFinished() = progressObserver.onProgress(90)

    fun onImageDownloadComplete() = progressObserver.onProgress(100)
}
