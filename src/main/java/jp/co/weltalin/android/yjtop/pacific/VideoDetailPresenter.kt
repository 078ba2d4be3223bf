package jp.co.weltalin.android.yjtop.pacific

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.application.pacific.PacificService
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.shannon.DetailVideo
import jp.co.weltalin.android.yjtop.video.AdPlayRequest

/** The video screen ([VideoDetailFragment]) as its presenter drives it. */
interface DetailView {
    fun onRefreshRequested()
    fun onError(e: Throwable?)
    fun onLoadError(e: Throwable)
    fun onArticle(article: PacificArticle)
    fun onReady()
}

/**
 * The video screen's article [contentId]: [loadVideo] asks [pacificService] for it (the video and its text) and hands
 * it to the view, which then shows it; a failed answer is the view's load error. The video's auto-play and its
 * full-screen changes are logged by [logger].
 */
class VideoDetailPresenter(
    private val view: DetailView,
    private val contentId: String?,
    private val pacificService: PacificService,
    private val logger: DetailEventLogger,
    private val workScheduler: Scheduler,
    private val mainScheduler: Scheduler,
) {
    private var disposable: Disposable = Disposables.disposed()

    /** [video] is the one the screen was opened with (or null); the article is asked for either way. */
    fun loadVideo(video: DetailVideo?) {
        if (contentId.isNullOrEmpty()) return view.onError(null)
        disposable.dispose()
        disposable = pacificService.getArticleDetail(contentId)
            .subscribeOn(workScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                view.onArticle(it)
                view.onReady()
            }, view::onLoadError)
    }

    fun onPause() = disposable.dispose()

    fun onFullScreenChanged(fullScreen: Boolean) = log(if (fullScreen) "fullscreen" else "inline")

    fun onAutoPlay(request: AdPlayRequest) = log("autoplay")

    private fun log(action: String) = logger.send(CustomEvent("video", mapOf("cid" to contentId.orEmpty(), "action" to action)))
}
