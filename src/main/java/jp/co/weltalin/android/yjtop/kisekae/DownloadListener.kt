package jp.co.weltalin.android.yjtop.kisekae

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.kisekae.ProgressObserver
import jp.co.weltalin.android.yjtop.domain.kisekae.ProgressState

/** Joins [KisekaeThemeDownloadFragment] to its host (the download callback) and to the download's progress. */
interface DownloadListener {
    fun getCallback(context: Context): KisekaeThemeDownloadFragment.DownloadCallback?

    fun createProgressCallback(observer: ProgressObserver): ProgressState
}

class DownloadListenerImpl : DownloadListener {
    override fun getCallback(context: Context) = context as? KisekaeThemeDownloadFragment.DownloadCallback

    override fun createProgressCallback(observer: ProgressObserver) = ProgressState(observer)
}

/** Tells the user that the downloaded theme is now the app's look. */
object ThemeAppliedNotifier {
    @JvmStatic
    fun send(context: Context) {
        android.widget.Toast.makeText(context, jp.co.weltalin.android.yjtop.R.string.kisekae_applied_message, android.widget.Toast.LENGTH_SHORT).show()
    }
}
