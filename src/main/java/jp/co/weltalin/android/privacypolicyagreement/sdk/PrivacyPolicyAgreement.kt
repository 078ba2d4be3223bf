/*
 * Singleton entry point that builds a repository over a local or remote data source plus stored
 * preferences, and shows an agreement modal whenever the repository's status becomes LoadError.
 * configure must run first: it sets the timeouts, picks the data source, builds the repository
 * and, unless turned off, registers a lifecycle callback on the Application. That callback makes
 * each created ComponentActivity collect the status flow together with its window focus and call
 * showAgreement when the conditions hold. pendingDisplay is set when a modal is launched and
 * cleared by onAgree or onSkip, and it is checked before another modal is launched.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk

import jp.co.weltalin.android.privacypolicyagreement.sdk.log.LoggerProvider
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import jp.co.weltalin.android.privacypolicyagreement.sdk.constant.PrivacyPolicyAgreementEnv
import jp.co.weltalin.android.privacypolicyagreement.sdk.data.ModalStatus
import jp.co.weltalin.android.privacypolicyagreement.sdk.data.PrivacyPolicyAgreementRepository
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.LocalDataSource
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.LocalStorage
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.RemoteDataSource
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme.PrivacyPolicyAgreementThemeEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

object PrivacyPolicyAgreement {

    /**
     * The preferencesDataStore delegate keeps one DataStore per file name in a process, so each
     * Context reaches the same store, which configure hands to LocalStorage.
     */
    internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "ppa-for-merger-ly")

    internal val logger = LoggerProvider.getLogger()

    /**
     * Both values are in milliseconds; configure overwrites both on every call, so the 1000
     * defaults hold only until configure runs.
     */
    object Timeouts {
        var remoteConfigTimeoutMs = 1_000L
        var remoteContentsTimeoutMs = 1_000L
    }

    /**
     * Passing null to setListener restores this default instead of leaving no presenter.
     */
    private var listener: ModalPresenter = ModalPresenter.createDefault()
    private var serviceId = ""

    /**
     * Only fetchAndDisplayIfNeeded checks initialization; statusFlow, onAgree and onSkip throw
     * UninitializedPropertyAccessException if configure has not run.
     */
    private lateinit var repository: PrivacyPolicyAgreementRepository

    /**
     * The getter reads repository on each access, so after a second configure new collectors
     * follow the new repository while collectors already running keep the old one.
     */
    internal val statusFlow: StateFlow<ModalStatus> get() = repository.modalState.asStateFlow()

    /**
     * Only onActivityCreated does any work; the other callbacks are empty.
     */
    private val updateActivityCallback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is ComponentActivity) {
                // The collection runs in the activity's lifecycleScope, so it is cancelled when
                // that activity is destroyed. Every created ComponentActivity collects on its own.
                // Its window gets focus only after it is shown, so the status is checked again at
                // every focus change; the decor is read once the activity has started, after its
                // content is set.
                val windowFocus = MutableStateFlow(false)
                activity.lifecycleScope.launch {
                    activity.withStarted {
                        activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener { windowFocus.value = it }
                    }
                }
                // combine re-emits when either flow changes; the focus value itself is dropped and
                // only forces the status to be checked again. Because windowFocus is a StateFlow,
                // repeated equal focus values do not trigger a re-check.
                statusFlow.combine(windowFocus) { status, _ -> status }.onEach {
                    val modalIsDisplayed = pendingDisplay.get()
                    // All four must hold: the status is LoadError, no modal is pending, this
                    // activity has focus, and its hash is not in shownActivityHashes; otherwise
                    // the state is only logged.
                    if (
                        it is ModalStatus.LoadError
                        && modalIsDisplayed.not()
                        && activity.hasWindowFocus()
                        && shownActivityHashes.contains(activity.hashCode()).not()
                    ) {
                        showAgreement(activity = activity, status = it)
                    } else {
                        logger.verbose("modalIsDisplayed: $modalIsDisplayed")
                        logger.verbose("ModalStatus: $it")
                        logger.verbose("hasWindowFocus: ${activity.hasWindowFocus()}")
                        logger.verbose("hashCode: ${activity.hashCode()}")
                    }
                }.launchIn(activity.lifecycleScope)
            }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Keyed by Activity.hashCode; an activity whose hash is present never gets the modal from its
     * collector.
     */
    internal val shownActivityHashes = mutableSetOf<Int>()

    /**
     * A non-FragmentActivity starts PrivacyPolicyAgreementDialogActivity without animation; a
     * FragmentActivity gets a PrivacyPolicyAgreementDialogFragment built from the error's
     * agreement type and contents.
     */
    private fun showAgreement(activity: ComponentActivity, status: ModalStatus.LoadError) {
        with(activity as? FragmentActivity) {
            if (this == null) {
                Intent(activity, PrivacyPolicyAgreementDialogActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                }.also {
                    activity.startActivity(it)
                }
                pendingDisplay.set(true)
            } else {
                // Showing a fragment after the state is saved would throw IllegalStateException;
                // returning leaves pendingDisplay false, so the next focus change can try again.
                if (supportFragmentManager.isStateSaved) {
                    return
                }

                PrivacyPolicyAgreementDialogFragment
                    .newInstance(agreementType = status.config.agreementType, contents = status.contentsResponse)
                    .show(supportFragmentManager, null)
                pendingDisplay.set(true)
            }
        }
    }

    /**
     * Configure SDK
     * @param context Context or Application
     * @param serviceId Your service id
     * @param env environment
     * @param remoteConfigTimeoutMs remoteConfigTimeout in milliseconds
     * @param remoteContentsTimeoutMs remoteContentsTimeout in milliseconds
     * @param isComposeSetContentManually If true, the activity lifecycle callbacks are not registered
     * @param isLocal If true, the local data source is used instead of the remote one
     */
    @JvmStatic
    @JvmOverloads
    fun configure(
        context: Context,
        serviceId: String,
        env: PrivacyPolicyAgreementEnv = PrivacyPolicyAgreementEnv.PROD,
        remoteConfigTimeoutMs: Long = 1_000L,
        remoteContentsTimeoutMs: Long = 1_000L,
        isComposeSetContentManually: Boolean = false,
        isLocal: Boolean = false
    ) {
        // Accepts either the Application itself or any Context whose applicationContext is one; if
        // neither yields an Application, no callback is registered.
        val application = (context as? Application) ?: (context.applicationContext as? Application)
        if (application != null && !isComposeSetContentManually) {
            // Unregistering first keeps repeated configure calls from registering the same
            // callback twice, which would give each activity duplicate collectors.
            application.unregisterActivityLifecycleCallbacks(updateActivityCallback)
            application.registerActivityLifecycleCallbacks(updateActivityCallback)
        }
        this.serviceId = serviceId
        setRemoteConfigTimeout(remoteConfigTimeoutMs)
        setRemoteContentsTimeout(remoteContentsTimeoutMs)
        // Both branches feed the same repository constructor; isLocal only swaps the data source.
        val remoteDataSource = if (isLocal) {
            LocalDataSource(context)
        } else {
            RemoteDataSource(context, env)
        }
        repository = PrivacyPolicyAgreementRepository(
            dataSource = remoteDataSource,
            localStorage = LocalStorage(logger, context.dataStore)
        )
    }

    @JvmStatic
    fun fetchAndDisplayIfNeeded(guid: String, accessToken: String) {
        // Without this check the repository access would throw; the call is only logged and
        // nothing is fetched.
        if (!::repository.isInitialized) {
            logger.d("Invalid Procedure: Before calling `fetchAndDisplayIfNeeded`, you're required to call the `configure` method. Please ensure `configure` is called first.")
        } else {
            // Each call builds a new scope on the IO dispatcher that no activity lifecycle
            // cancels.
            CoroutineScope(Dispatchers.IO).launch {
                repository.fetchAndDisplayIfNeeded(guid, accessToken)
            }
        }
    }

    /**
     * Configure listener
     */
    @JvmStatic
    fun setListener(listener: ModalPresenter?) {
        // Calling setListener(null) restores the default presenter.
        this.listener = listener ?: ModalPresenter.createDefault()
    }

    internal fun getListener(): ModalPresenter = listener

    @JvmStatic
    fun setServiceId(serviceId: String) {
        this.serviceId = serviceId
    }

    fun getServiceId(): String = serviceId

    /**
     * The flag is cleared at once, before the repository's onAgree runs on the Default dispatcher.
     */
    fun onAgree() {
        pendingDisplay.set(false)
        CoroutineScope(Dispatchers.Default).launch {
            repository.onAgree()
        }
    }

    /**
     * Same effect as onSkip.
     */
    fun skip() {
        onSkip()
    }

    /**
     * Like onAgree, this clears the pending flag first and then lets the repository record the
     * skip in the background.
     */
    fun onSkip() {
        pendingDisplay.set(false)
        CoroutineScope(Dispatchers.Default).launch {
            repository.onSkip()
        }
    }

    internal fun setRemoteConfigTimeout(remoteConfigTimeout: Long) {
        Timeouts.remoteConfigTimeoutMs = remoteConfigTimeout
    }

    internal fun setRemoteContentsTimeout(remoteContentsTimeoutMs: Long) {
        Timeouts.remoteContentsTimeoutMs = remoteContentsTimeoutMs
    }

    // Whether the agreement modal is currently being displayed
    private var pendingDisplay = AtomicBoolean(false)

    /**
     * As Compose MutableState, any composition that reads this recomposes when it changes.
     */
    val dialogVisibleState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Starts at the default theme; collectors see later assignments.
     */
    val themeState = MutableStateFlow(PrivacyPolicyAgreementThemeEnum.getDefault())
}
