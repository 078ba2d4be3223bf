/*
 * A controller for a VoiceScreen. The constructor builds the screen with extra words from
 * resources and with screen, event and state listeners. It applies the voice-enabled preference
 * and, when the activity is a FragmentActivity, dismisses the screen on stop and destroy. start()
 * fetches pickup rankings off the main thread, shows their titles when they arrive, and opens the
 * screen at the anchor view. Query and dismiss events close the screen and forward the saved
 * screen state to VoiceSearchCallback, whose return value becomes the listener's result.
 */
package jp.co.weltalin.android.yjtop.voice

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.voice.ui.VoiceEventListener
import jp.co.weltalin.android.voice.ui.VoiceScreen
import jp.co.weltalin.android.voice.ui.VoiceScreenListener
import jp.co.weltalin.android.voice.ui.VoiceStateListener
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.PickupRanking
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SearchPreferenceRepository
import jp.co.weltalin.android.yjtop.application.search.PickupRankingService

/**
 * When no callback is given, NO_OP_CALLBACK answers false to every event.
 */
class VoiceSearch(private val activity: Activity, private val callback: VoiceSearchCallback = NO_OP_CALLBACK) {

    private val searchService: SearchPreferenceRepository
    private val recognizer: PickupRankingService
    private val voiceScreen: VoiceScreen
    private val disposables: CompositeDisposable
    /**
     * restoreState sets this flag and onDismiss reads and clears it, so the first dismissal after
     * a restore skips the dismiss log.
     */
    private var handled: Boolean = false
    /**
     * This stays null until setAnchorView is called, and it is passed to show and close, so set it
     * before start().
     */
    private var anchorView: View? = null
    private val voiceSession: VoiceSearchSession

    init {
        voiceScreen = VoiceScreen(activity, "YOUR_APP_ID", "3.184.0")
                .setExtraWords(listOf(*activity.resources.getStringArray(R.array.voice_search_extra_words)))
                .setScreenListener(createScreenListener(callback))
                .setEventListener(createEventListener())
                .setStateListener(createStateListener())
        disposables = CompositeDisposable()
        recognizer = PickupRankingService(DomainRegistry.getInstance())
        searchService = DomainRegistry.getInstance().preferenceRepositories.search()
        voiceSession = VoiceSearchSession.create(activity)

        // The preference is read once, when the object is constructed.
        voiceScreen.getConfig().setVoiceEnabled(searchService.isVoiceEnabled)

        (activity as? FragmentActivity)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                voiceScreen.dismiss()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                voiceScreen.dismiss()
                // After dispose, the CompositeDisposable immediately disposes anything added
                // later, so a start() after destroy never shows pickup titles.
                disposables.dispose()
            }
        })
    }

    private fun createScreenListener(callback: VoiceSearchCallback) = object : VoiceScreenListener {
        // The screen is closed at the anchor and true is returned whatever callback is set.
        override fun onCloseRequested(screen: VoiceScreen): Boolean {
            refreshScreen()
            return true
        }

        override fun onQueryChanged(screen: VoiceScreen, string: String): Boolean {
            logQueryChanged(string)
            refreshScreen()
            return callback.onQueryChanged(this@VoiceSearch, string, screen.saveState())
        }

        override fun onQuerySubmitted(screen: VoiceScreen, string: String): Boolean {
            logQuerySubmitted(string)
            // The anchor is passed as a lambda reading the field, so its value is taken when
            // VoiceScreen calls the lambda, not at submit time.
            refreshAnchor()
            return callback.onQuerySubmitted(this@VoiceSearch, string, screen.saveState())
        }

        override fun onDismissed(screen: VoiceScreen): Boolean {
            // The close is scheduled 500 ms later, but the callback is told of the dismissal right
            // away.
            endWithDelay()
            return callback.onDismissed(this@VoiceSearch, screen.saveState())
        }
    }

    private fun createEventListener() = VoiceSearchEventListener()

    private fun createStateListener() = object : VoiceStateListener {
        override fun onOpen() {
            logOpen()
        }

        override fun onClose() {
            logClose()
        }

        override fun onPrompt() {
            logPrompt()
        }

        override fun onResult() {
            logResult()
        }

        override fun onNoMatch() {
            logNoMatch()
        }

        override fun onListeningStart() {

        }

        override fun onRetry() {
            logRetry()
        }

        override fun onRecognitionStart() {

        }

        override fun onRecognitionEnd() {

        }

        override fun onDismiss() {
            // The session is reset on every dismissal, whether or not the dismiss is logged.
            voiceSession.reset()
            if (!handled) {
                logDismiss()
            }
            handled = false
        }
    }

    private fun showPickupTitles(pickupRanking: PickupRanking) {
        voiceScreen.setPickupWords(ArrayList(pickupRanking.titles))
    }

    private fun logError(e: Throwable) {
        ErrorLogger.log(e)
    }

    fun refreshScreen() {
        voiceScreen.close(anchorView)
    }

    fun endWithDelay() {
        (activity as? FragmentActivity)?.lifecycleScope?.launch {
            delay(500)
            refreshScreen()
        }
    }

    fun refreshAnchor() {
        voiceScreen.closeLazily { anchorView }
    }

    fun isActive(): Boolean {
        return voiceScreen.isShowing()
    }

    fun restoreState(savedInstanceState: Bundle) {
        handled = true
        voiceScreen.restoreState(savedInstanceState)
    }

    fun setAnchorView(anchorView: View?) {
        this.anchorView = anchorView
    }

    fun start() {
        // Each call adds another subscription, kept until destroy. The ranking arrives
        // asynchronously, so the screen may show before the pickup words are set. Errors go to
        // ErrorLogger.
        disposables.add(
                recognizer.getRanking().subscribeOn(AppSchedulers.io())
                        .observeOn(AppSchedulers.mainThread())
                        .subscribe(
                                { showPickupTitles(it) },
                                { logError(it) })
        )

        logStart()
        voiceScreen.show(anchorView)
        voiceSession.start()
    }

    interface VoiceSearchCallback {
        fun onDismissed(voiceSearch: VoiceSearch, voiceUiState: Bundle): Boolean
        fun onQuerySubmitted(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle): Boolean
        fun onQueryChanged(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle): Boolean
    }

    /**
     * As a nested class, not an inner one, it holds no reference to the VoiceSearch instance and
     * only logs.
     */
    private class VoiceSearchEventListener : VoiceEventListener() {
        override fun onReady() {
            logReady()
        }

        override fun onSpeechStart() {
            logSpeechStart()
        }

        override fun onSpeechError() {
            logSpeechError()
        }

        override fun onSpeechEnd() {
            logSpeechEnd()
        }

        override fun onCancel() {
            logCancel()
        }
    }

    companion object {

        private val NO_OP_CALLBACK = object : VoiceSearchCallback {
            override fun onDismissed(voiceSearch: VoiceSearch, voiceUiState: Bundle): Boolean {
                return false
            }

            override fun onQuerySubmitted(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle): Boolean {
                return false
            }

            override fun onQueryChanged(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle): Boolean {
                return false
            }
        }
    }
}
