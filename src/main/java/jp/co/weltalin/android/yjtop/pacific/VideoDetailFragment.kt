/*
 * Shows a detail page whose content is one video. The video plays in an inline player inside the
 * scrolling content or in a full-screen player inflated into the activity, and it switches between
 * them while article content is shown below. The video comes from the fragment arguments or is
 * built from the article the presenter delivers. bindVideoToView then loads it into whichever
 * player isFullScreen selects. Full-screen mode changes window flags, system bars and the
 * requested orientation, and restores the orientation captured in onCreate on exit. setupViews
 * must run before most methods, because resolveActiveVideoView throws until both players exist.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.pacific.view.DetailVideoContentView
import jp.co.weltalin.android.yjtop.shannon.DetailVideo
import jp.co.weltalin.android.yjtop.shannon.ShannonVideoHelper
import jp.co.weltalin.android.yjtop.video.AdPlayRequest
import jp.co.weltalin.android.yjtop.video.VideoEventListener
import jp.co.weltalin.android.yjtop.video.VideoPlayerView
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import java.net.UnknownHostException

class VideoDetailFragment : DetailFragmentBase(), DetailView {

    /**
     * Selects which player resolveActiveVideoView returns, and is saved and restored across
     * recreation.
     */
    private var isFullScreen = false
    private var detailVideo: DetailVideo? = null
    private var articleId: String? = null
    private var videoScroller: VideoScrollController? = null
    private var inlineVideoView: DetailVideoContentView? = null
    private var fullScreenVideoView: DetailVideoContentView? = null
    private var contentView: View? = null
    private lateinit var presenter: VideoDetailPresenter
    private var inlinePlayerListener: VideoEventListener? = null
    private var fullScreenPlayerListener: VideoEventListener? = null
    /**
     * Passed as fixed values of 0.5 to viewTracker.update in onResume.
     */
    private val offsetX = 0.5f
    private val offsetY = 0.5f
    /**
     * Read by configureVideoView to choose between playing and pause-and-reset. It is cleared in
     * onPause and on restore, and recomputed just before each full-screen switch.
     */
    private var autoPlayEnabled = true
    /**
     * Requested orientation captured in onCreate and restored when leaving full screen; if
     * VideoScrollController reports it locked, entering full screen does not force landscape.
     */
    private var initialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    private val inlineTrackingParams = mutableMapOf<String, Int>()
    private val fullScreenTrackingParams = mutableMapOf<String, Int>()

    private fun getSystemUiHideFlags(): Int {
        // These five flags form one mask that setSystemUiHidden sets or clears in a single step.
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * 動画の高さ分のトップマージン
     */
    private fun getContentTopMargin(): Int {
        // Zero when there is no scroller yet or when the current content view is the headline
        // source view; otherwise the scroller's margin, so content starts below the video.
        return videoScroller?.takeIf { !isContentAnchored() }?.topMargin ?: 0
    }

    private fun resolveActiveVideoView(): DetailVideoContentView {
        val fullScreenView = fullScreenVideoView
        val inlineView = inlineVideoView
        // Both players must exist even though only one is returned, so calling this before
        // setupViews throws IllegalStateException.
        if (inlineView == null || fullScreenView == null) error("getVideoView(): No video view")
        return if (isFullScreen) fullScreenView else inlineView
    }

    private fun isContentAnchored(): Boolean {
        return contentView?.id == R.id.pacificHeadlineSource
    }

    private fun isVideoPlayable(videoView: VideoPlayerView?): Boolean {
        return videoView != null && videoView.isAttached() && !videoView.isBusy()
    }

    private fun bindVideoToView() {
        val video = detailVideo ?: return
        val view = resolveActiveVideoView()
        // An attached player that is busy is left as it is, so setVideo and start are not issued
        // again while it is in that state.
        if (view.isAttached() && view.isBusy()) return
        view.setVideo(video, StreamCategory.All.tag, serviceId)
        view.start()
    }

    private fun setContentTopMargin(videoHeight: Int) {
        val view = contentView ?: return
        // Assumes MarginLayoutParams; any other type throws ClassCastException. Only the top
        // margin is replaced, and the other three margins are kept.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(params.leftMargin, videoHeight, params.rightMargin, params.bottomMargin)
        view.layoutParams = params
    }

    private fun restoreSavedState(savedState: Bundle) {
        // The defaults match the field initializers, so a bundle without these keys gives inline
        // mode and portrait.
        isFullScreen = savedState.getBoolean(KEY_FULL_SCREEN, false)
        initialOrientation = savedState.getInt(KEY_INITIAL_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    private fun applyFullScreen(fullScreen: Boolean) {
        val activity = activity ?: return
        val window = activity.window ?: return
        isFullScreen = fullScreen
        if (fullScreen) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // Landscape is requested only when the captured orientation is not locked, while
            // leaving full screen always restores the captured value.
            if (!VideoScrollController.isOrientationLocked(initialOrientation)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity.requestedOrientation = initialOrientation
        }
        // The argument means "show the bars": entering full screen passes false, which sets the
        // hide mask, and exiting passes true, which clears it.
        setSystemUiHidden(!fullScreen)
        if (!fullScreen) scheduleLayoutRefresh()
    }

    private fun scheduleLayoutRefresh() {
        Handler(Looper.getMainLooper()).post {
            // Reassigning the same layoutParams makes the inline player request a new layout on a
            // later main-thread turn, after the flag and orientation changes have been applied.
            inlineVideoView?.run { layoutParams = layoutParams }
        }
    }

    private fun returnResult() {
        val activity = activity ?: return
        val video = detailVideo ?: return
        val intent = Intent().apply {
            putExtra("detail_video", video)
            val playingView = resolveActiveVideoView()
            // Counts a suspended player as playing, which is the same test toggleFullScreen uses
            // for autoPlayEnabled.
            putExtra("playing", playingView.isPlaying || playingView.isSuspended)
        }
        activity.setResult(Activity.RESULT_OK, intent)
    }

    private fun setSystemUiHidden(visible: Boolean) {
        val activity = activity ?: return
        val window = activity.window ?: return
        val flag = window.decorView.systemUiVisibility
        // Touches only the bits in the mask and leaves every other visibility bit as it was, e.g.
        // visible=true computes flag AND NOT mask.
        window.decorView.systemUiVisibility = if (visible) {
            flag and getSystemUiHideFlags().inv()
        } else {
            flag or getSystemUiHideFlags()
        }
    }

    private fun setupViews(rootView: View) {
        val activity = activity ?: error("setup(): 'activity' is null")
        val inlineStub = rootView.findViewById<ViewStub>(R.id.pacificVideoContentStub)
        // Looked up in the activity rather than in the fragment root, so the full-screen player
        // sits outside this fragment's layout.
        val fullScreenStub = activity.findViewById<ViewStub>(R.id.pacificVideoFullStub)
        if (inlineStub == null || fullScreenStub == null) error("setup(): stubs not found")
        val videoBackground = rootView.findViewById<View>(R.id.pacificVideoContainerBackground)
            ?: error("setup(): video background not found")

        // Both listeners were created in onCreate, which runs before the view is created, so they
        // are set here.
        inlineVideoView = (inlineStub.inflate() as DetailVideoContentView).apply {
            setEventListener(inlinePlayerListener)
        }
        fullScreenVideoView = (fullScreenStub.inflate() as DetailVideoContentView).apply {
            setEventListener(fullScreenPlayerListener)
            // Starts hidden; toggleFullScreen shows it.
            visibility = View.GONE
        }

        // Built around the inline player and the content list, then registered as a scroll
        // listener on that list; its full-screen callbacks go to the presenter.
        videoScroller = moduleFactory.createVideoScroller(
            activity,
            inlineVideoView!!,
            videoBackground,
            binding.pacificContents,
            initialOrientation
        ).apply {
            setFullScreenListener { fullscreen -> presenter.onFullScreenChanged(fullscreen) }
            start(0)
        }.also { binding.pacificContents.addOnScrollListener(it) }

        inlineVideoView!!.setOnInterceptTouchListener(videoScroller!!)
        // Consumes touches only while the background is fully opaque, so they pass through while
        // it is translucent.
        videoBackground.setOnTouchListener { _, _ -> videoBackground.alpha >= 1f }
        val bottomSheetStates = followBottomSheetViewModel.state
            .drop(1)
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view lifecycle is at least RESUMED and restarts on
            // each resume; an expanded bottom sheet pauses the active player.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                bottomSheetStates.collect { state ->
                    when (state.expandState) {
                        BottomSheetExpandState.EXPANDED -> resolveActiveVideoView().pause()
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun reloadVideo() {
        // Rebinds locally only when the active player is attached and not busy, then asks the
        // presenter to load the video in every case, even when detailVideo is null.
        if (isVideoPlayable(resolveActiveVideoView())) bindVideoToView()
        presenter.loadVideo(detailVideo)
    }

    private fun handleVideoFailure(started: Boolean, forFullScreen: Boolean) {
        val activity = activity ?: return
        // Errors in the full-screen player only bring the bars back. Inline errors after playback
        // started are ignored. Earlier inline errors show a content error, with
        // UnknownHostException when there is no connection and null otherwise.
        if (forFullScreen) {
            setSystemUiHidden(true)
            return
        }
        if (started) return
        val error = if (!ClientInfoProvider.isConnected(activity)) UnknownHostException() else null
        showContentError(error)
    }

    private fun addSecureFlag() {
        val activity = activity ?: return
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun toggleFullScreen(fullScreen: Boolean) {
        if (detailVideo == null) return
        val view = resolveActiveVideoView()
        // Snapshot taken from the player being left, before isFullScreen flips. The player bound
        // next then plays only if this one was playing or suspended.
        autoPlayEnabled = view.isPlaying || view.isSuspended
        applyFullScreen(fullScreen)
        // Binds to the other player, because applyFullScreen has already updated isFullScreen.
        bindVideoToView()
        fullScreenVideoView?.visibility = if (fullScreen) View.VISIBLE else View.GONE
    }

    private fun configureVideoView(videoView: VideoPlayerView, forFullScreen: Boolean) {
        // A full-screen player set up while attached and busy hides the system bars, since false
        // sets the hide mask.
        if (forFullScreen && videoView.isAttached() && videoView.isBusy()) setSystemUiHidden(false)
        videoView.setUiType(1)
        videoView.setFullScreenIconState(forFullScreen)
        // Otherwise pause and reset, so the player does not start on its own after onPause or a
        // restore has cleared the flag.
        if (autoPlayEnabled) {
            videoView.play()
            return
        }
        videoView.pause()
        videoView.reset()
    }

    private fun createPlayerListener(forFullScreen: Boolean): VideoEventListener {
        return object : VideoEventListener(
            requireContext(),
            StreamCategory.All.tag,
            "detail-video"
        ) {
            /**
             * Kept per listener; once it is true, later inline errors no longer show a content
             * error.
             */
            private var autoPlayStarted = false

            override fun onShare(quriosityItem: QuriosityItem) {
                // no-op
            }

            override fun setupView(videoView: VideoPlayerView) {
                super.setupView(videoView)
                configureVideoView(videoView, forFullScreen)
            }

            override fun onPlaybackStart(autoPlayVideoInfo: AdPlayRequest, isAutoPlay: Boolean) {
                super.onPlaybackStart(autoPlayVideoInfo, isAutoPlay)
                autoPlayStarted = true
                // Playback that starts while the fragment is not resumed is paused at once.
                if (!this@VideoDetailFragment.isResumed) resolveActiveVideoView().pause()
            }

            override fun onFullScreenClick(videoView: VideoPlayerView, autoPlayVideoInfo: AdPlayRequest, fullscreen: Boolean) {
                super.onFullScreenClick(videoView, autoPlayVideoInfo, fullscreen)
                // The presenter hears only about entering full screen. The clicked player, which
                // is being left, gets the opposite icon state.
                if (fullscreen) presenter.onAutoPlay(autoPlayVideoInfo)
                toggleFullScreen(fullscreen)
                videoView.setFullScreenIconState(!fullscreen)
            }

            override fun onPlayerError(videoView: VideoPlayerView, errorCode: Int, errorMsg: String?) {
                super.onPlayerError(videoView, errorCode, errorMsg)
                handleVideoFailure(autoPlayStarted, forFullScreen)
            }

            override fun onVideoInfoError(videoView: VideoPlayerView, errorMsg: String?) {
                super.onVideoInfoError(videoView, errorMsg)
                handleVideoFailure(autoPlayStarted, forFullScreen)
            }

            override fun onPlayerAreaClick(videoView: VideoPlayerView, info: AdPlayRequest) {
                // Clicks reach the base handling only when the player is not busy.
                if (!videoView.isBusy()) super.onPlayerAreaClick(videoView, info)
            }

            override fun onPlaybackEnd(videoView: VideoPlayerView, info: AdPlayRequest) {
                // A busy player's end event is ignored; otherwise the scroller is told the video
                // ended.
                if (videoView.isBusy()) return
                super.onPlaybackEnd(videoView, info)
                videoScroller?.onVideoEnded()
            }
        }
    }

    override fun getSectionNameOrNull(): String = "detail-video"

    override val screenName: String
        get() = "detail"

    override val pageType: String
        get() = "video"

    override val optionalHeaderLayoutId: Int
        get() = 2131231972

    override val serviceKey: String
        get() = ShannonVideoHelper.getVideoAdUnitId(serviceId, moduleFactory.kisekaeSettings().shouldApply()).orEmpty()

    /** The video is the whole page: there is no "read more". */
    override fun onReadMoreClick() = Unit

    override fun shouldShowHeader(): Boolean = false

    override fun isValidService(serviceId: String): Boolean {
        return VideoServiceIds.isVideoServiceId(serviceId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured before any full-screen change can alter it. On recreation restoreSavedState
        // overwrites it with the saved value, because the current one may be the landscape that
        // full screen forced.
        activity?.let { initialOrientation = it.requestedOrientation }
        arguments?.let { args ->
            articleId = args.getString("article_id")
            // A missing argument leaves detailVideo null, so setArticle builds it from the article
            // instead.
            detailVideo = args.getSerializable("detail_video") as DetailVideo?
        }
        val contentId = arguments?.getString("content_id")
        presenter = moduleFactory.createPresenter(this, contentId)
        if (savedInstanceState != null) {
            restoreSavedState(savedInstanceState)
            // After recreation auto-play is off, so restored players are paused and reset instead
            // of starting.
            autoPlayEnabled = false
        }
        // Separate listeners, so each keeps its own autoPlayStarted flag and full-screen mode.
        inlinePlayerListener = createPlayerListener(false)
        fullScreenPlayerListener = createPlayerListener(true)
        addSecureFlag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun onResume() {
        super.onResume()
        reload()
        // The video is reloaded as well when articleValue is still null.
        if (articleValue == null) reloadVideo()
        val decorView = activity?.window?.decorView
        moduleFactory.viewTracker.update(false, offsetX, offsetY, 0, 0, 0, 0, decorView)
        bindVideoToView()
        // Reapplies the window flags, orientation and bars for the current mode, including a mode
        // restored from saved state.
        applyFullScreen(isFullScreen)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        moduleFactory.viewTracker.stop()
        // Cleared so that players set up after returning pause and reset instead of auto-playing.
        autoPlayEnabled = false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing window focus while resumed pauses the active player.
        if (isResumed && !hasFocus) resolveActiveVideoView().pause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_FULL_SCREEN, isFullScreen)
        outState.putInt(KEY_INITIAL_ORIENTATION, initialOrientation)
    }

    override fun onRetry() {
        val context = context
        // Does nothing while offline; without a context it still reloads.
        if (context != null && !ClientInfoProvider.isConnected(context)) return
        reloadVideo()
    }

    override fun onRefreshRequested() {
        reloadVideo()
    }

    override fun onError(e: Throwable?) {
        showContentError(e)
    }

    override fun onLoadError(e: Throwable) {
        showLoadError(e)
    }

    override fun onArticle(article: PacificArticle) {
        setArticle(article)
        reload()
    }

    override fun setArticle(article: PacificArticle) {
        if (isVideoPlayable(inlineVideoView)) return
        // Builds the video from the article only when the arguments gave none. If it cannot be
        // built, a content error is shown and the base setArticle is skipped.
        if (detailVideo == null) {
            val video = DetailVideo.fromPacificArticle(
                article,
                serviceId,
                articleId.orEmpty(),
                moduleFactory.kisekaeSettings().shouldApply()
            )
            if (video == null) {
                showContentError(null)
                return
            }
            detailVideo = video
            bindVideoToView()
        }
        super.setArticle(article)
    }

    override val cameraSearchSource: String
        get() = "article"

    override fun onReady() {
        onArticleReady()
    }

    override fun onArticleReady() {
        // Shows the active player once the article is ready; showContentError hides it again.
        resolveActiveVideoView().visibility = View.VISIBLE
        super.onArticleReady()
    }

    override fun showContentError(throwable: Throwable?) {
        resolveActiveVideoView().visibility = View.GONE
        // With the video hidden, the top margin drops to zero so the content is no longer offset
        // by it.
        setContentTopMargin(0)
        super.showContentError(throwable)
    }

    override fun onItemViewEvent(view: View) {
        super.onItemViewEvent(view)
        // The latest item view becomes contentView, whose id decides whether the top margin
        // applies.
        contentView = view
        setContentTopMargin(getContentTopMargin())
    }

    override fun onActivityFinish() {
        super.onActivityFinish()
        returnResult()
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        // In full screen, back only leaves full screen and returns true without setting a result;
        // otherwise the result is set and false is returned.
        if (isFullScreen) {
            toggleFullScreen(false)
            return true
        }
        returnResult()
        return false
    }

    companion object {
        private const val KEY_FULL_SCREEN = "fullscreen"
        private const val KEY_INITIAL_ORIENTATION = "initial_orientation"

        fun newInstance(
            contentId: String,
            serviceId: String,
            articleId: String,
            streamClickTime: Long,
            startFrom: String,
            video: DetailVideo?,
            quriosityBucketList: Array<String?>?
        ): VideoDetailFragment {
            // Of these keys, onCreate reads content_id, article_id and detail_video; this class
            // reads none of the others.
            return VideoDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("content_id", contentId)
                    putString("service_id", serviceId)
                    putString("article_id", articleId)
                    putLong("stream_click_time", streamClickTime)
                    putString("start_from", startFrom)
                    putString(
                        "pacific_type",
                        StayingTimeLog.Origin.VIDEO_PACIFIC.value
                    )
                    putSerializable("detail_video", video)
                    putStringArray("quriosity_bucket_list", quriosityBucketList)
                }
            }
        }
    }
}
