/*
 * Runs voice search for the home screen: it checks or requests the record-audio permission, starts
 * a VoiceSearch anchored to the home container, and turns its callbacks into navigation. A
 * VoiceSearchFactory supplies the search object, the default search type, the logger, the
 * parameter source and the history service. startVoiceInput needs the fragment attached and
 * created; otherwise requireContext throws, or voiceSearch is still null and nothing starts. A
 * changed or submitted query opens the browser with a built search URL and the voice UI state,
 * then records the query, while dismissal opens the search screen instead.
 */
package jp.co.weltalin.android.yjtop.home

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.home.domain.VoiceSearchType
import jp.co.weltalin.android.yjtop.search.SearchActivity
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.VoiceSearchLogModule
import jp.co.weltalin.android.yjtop.voice.VoiceSearch
import java.util.Calendar

class VoiceInputFragment : Fragment() {

    /**
     * Null until onCreate; isListening reports false while it is null.
     */
    private var voiceSearch: VoiceSearch? = null
    private lateinit var voiceSearchType: VoiceSearchType
    private lateinit var serviceLoggerModule: ServiceLogger<VoiceSearchLogModule>
    /**
     * Starts as an already disposed handle, so onDestroy can dispose it even when no query was
     * recorded.
     */
    private var suggestionDisposable: Disposable = Disposables.disposed()

    /**
     * Every dependency used below comes from this factory.
     */
    private var voiceSearchFactory: VoiceSearchFactory = DefaultVoiceSearchFactory()

    fun isListening(): Boolean =
        voiceSearch?.isActive() ?: false

    fun startVoiceInput(type: VoiceSearchType) {
        voiceSearchType = type

        if (hasRecordAudioPermission()) {
            startVoiceRecognition()
        } else {
            requestRecordAudioPermission()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Resets the type to the factory default on every attach; a later startVoiceInput call
        // replaces it.
        voiceSearchType = voiceSearchFactory.voiceSearchType()
        serviceLoggerModule = voiceSearchFactory.serviceLogger()

        if (context is ScreenProvider<*>) {
            serviceLoggerModule.setParentScreen(context.getScreen())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each callback navigates, then returns true.
        voiceSearch = voiceSearchFactory.createVoiceSearch(requireActivity(),
            object : VoiceSearch.VoiceSearchCallback {
                override fun onDismissed(
                    voiceSearch: VoiceSearch,
                    voiceUiState: Bundle
                ): Boolean {
                    openSearchActivity(voiceUiState)
                    return true
                }

                override fun onQuerySubmitted(
                    voiceSearch: VoiceSearch,
                    query: String,
                    voiceUiState: Bundle
                ): Boolean {
                    openSearchWithType(query, voiceUiState)
                    return true
                }

                override fun onQueryChanged(
                    voiceSearch: VoiceSearch,
                    query: String,
                    voiceUiState: Bundle
                ): Boolean {
                    openSearchResult(query, voiceUiState)
                    return true
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()

        suggestionDisposable.dispose()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Request code 0 matches requestRecordAudioPermission; a denied or cancelled request
        // (empty results) does nothing, so startVoiceInput has to be called again.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVoiceRecognition()
        }
    }

    private fun requestSuggestions(query: String) {
        // Adds the query to history, stamped with the current time, on the background scheduler
        // with no result handling; the handle is kept so onDestroy can dispose it.
        suggestionDisposable = voiceSearchFactory.suggestService().addHistory(query, DateRequest(Calendar.getInstance().time))
            .subscribeOn(AppSchedulers.background())
            .subscribe()
    }

    private fun openSearchResult(query: String, voiceUiState: Bundle) {
        // Does nothing once the fragment is detached, since activity is then null.
        val activity = activity ?: return

        logVoiceInputStart()

        // Uses the voice web parameter and setVoice, whereas openSearchWithType takes its
        // parameter from the current voiceSearchType.
        val searchUrl = SearchUrlBuilder(false)
            .param(voiceSearchFactory.frSource().yjvoiceWebParam)
            .setVoice()
            .query(query)
            .build()
        val intent = BrowserIntents.createIntent(requireContext(), searchUrl)
            .apply {
                // The transition extra is 0 here and 1 in openSearchWithType, which tells the
                // receiving screen which path it came from.
                putExtra("EXTRA_VOICE_UI_TRANSITION", 0)
                putExtra("EXTRA_VOICE_UI_STATE", voiceUiState)
            }

        activity.startActivity(intent)
        // Passing 0 for both animations turns off the activity transition animation.
        activity.overridePendingTransition(0, 0)
        // The query is recorded only after the browser has been launched.
        requestSuggestions(query)
    }

    private fun openSearchWithType(query: String, voiceUiState: Bundle) {
        val activity = activity ?: return

        val searchUrl = SearchUrlBuilder(false)
            .param(voiceSearchType.getFr(voiceSearchFactory.frSource()))
            .query(query)
            .build()

        logVoiceInputStart()

        val intent = BrowserIntents.createIntent(requireContext(), searchUrl)
            .apply {
                putExtra("EXTRA_VOICE_UI_TRANSITION", 1)
                putExtra("EXTRA_VOICE_UI_STATE", voiceUiState)
            }

        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
        requestSuggestions(query)
    }

    private fun openSearchActivity(voiceUiState: Bundle) {
        val activity = activity ?: return

        // Opens the web search screen with origin VOICE_KEYBOARD and the voice UI state; this path
        // neither logs voice input nor records history.
        SearchActivity.startWebSearchWithBundle(
            activity,
            "home",
            SearchFr.OriginService.VOICE_KEYBOARD,
            "",
            voiceUiState
        )
    }

    private fun logVoiceInputStart() {
        // Logged on both query paths but not on dismissal.
        serviceLoggerModule.track(serviceLoggerModule.getModule().clickLinks().voiceInput())
    }

    private fun logVoiceSearchEvent(from: String) {
        ServiceLogger2.send(VoiceSearchLogModule.Event.voiceSearch(from))
    }

    private fun startVoiceRecognition() {
        val activity = activity ?: return

        // The event is sent before anchoring, even when voiceSearch is still null.
        logVoiceSearchEvent(voiceSearchType.getEvent())

        // Anchors the voice UI to the home container of the host activity before starting it.
        voiceSearch?.setAnchorView(activity.findViewById(R.id.fragment_home_whole_container))
        voiceSearch?.start()
    }

    private fun hasRecordAudioPermission(): Boolean =
        PermissionUtils.hasPermissions(requireContext(), arrayOf(android.Manifest.permission.RECORD_AUDIO))

    private fun requestRecordAudioPermission() {
        requestPermissions(arrayOf(android.Manifest.permission.RECORD_AUDIO), 0)
    }

    companion object {

        @JvmStatic
        fun newInstance(): VoiceInputFragment {
            return VoiceInputFragment()
        }
    }
}
