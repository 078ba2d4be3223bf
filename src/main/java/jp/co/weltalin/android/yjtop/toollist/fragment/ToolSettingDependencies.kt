/*
 * Supplies the tool settings screen, its login and logged-out pages, its preview and its add and
 * sort pages with what they need. Each is behind an interface with a default. All three view model
 * methods go through toolSettingViewModel, which scopes the view model to the activity, so every
 * page of one activity edits the same state. Loggers, fragments and adapters are new on each call,
 * while the user-action logger and login service come from the domain registry at call time.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import android.content.Context
import android.telephony.TelephonyManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsService
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.application.ymobile.YmobileService
import jp.co.weltalin.android.yjtop.databinding.ToolPreviewBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.lifetool.TelephonyUtil
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolSettingScreen
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolSettingScreenModule
import jp.co.weltalin.android.yjtop.toollist.ToolSettingViewModel
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolEditAdapter
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolPreviewAdapter

/**
 * What the tool settings screen and its login page work with: the screen's log, the user-action log, the login, the
 * header's skin, the page for a logged-in user and the one asking to log in, the editing's view model and the pages'
 * log.
 */
interface ToolSettingDependencies {
    fun serviceLogger(): ServiceLogger2<ToolSettingScreen>
    fun eventLogSink(): UserActionLogger
    fun loginService(): LoginService
    fun kisekaeSettings(): KisekaeSettings
    fun toolSettingFragment(): Fragment
    fun noLoginFragment(): Fragment
    fun createViewModel(activity: FragmentActivity): ToolSettingViewModel
    fun createServiceLogger(): ServiceLogger<ToolSettingScreenModule>
}

class DefaultToolSettingDependencies : ToolSettingDependencies {
    /**
     * A new screen logger for every call; keep the returned one to log through a single instance.
     */
    override fun serviceLogger(): ServiceLogger2<ToolSettingScreen> = ServiceLoggerImpl(ToolSettingScreen())
    override fun eventLogSink(): UserActionLogger = DomainRegistry.ensureInstance().getUserActionLogger()
    override fun loginService(): LoginService = DomainRegistry.ensureInstance().loginService
    override fun kisekaeSettings(): KisekaeSettings = KisekaeSettings.getInstance()
    /**
     * Each call builds a new page, so a caller that swaps pages gets a fresh fragment each time.
     */
    override fun toolSettingFragment(): Fragment = ToolSettingLoginFragment.newInstance()
    override fun noLoginFragment(): Fragment = ToolSettingNoLoginFragment()
    override fun createViewModel(activity: FragmentActivity) = toolSettingViewModel(activity)
    /**
     * A new logger per call; the logged-out page holds its one lazily and sets its parent screen
     * in onAttach.
     */
    override fun createServiceLogger() = ServiceLogger(ToolSettingScreenModule())
}

/** The preview's view model, its adapter and its list. */
interface ToolPreviewFragmentFactory {
    fun createViewModel(activity: FragmentActivity): ToolSettingViewModel
    fun createAdapter(): ToolPreviewAdapter
    fun findRecyclerView(binding: ToolPreviewBinding): RecyclerView
}

class ToolPreviewFragmentFactoryImpl : ToolPreviewFragmentFactory {
    override fun createViewModel(activity: FragmentActivity) = toolSettingViewModel(activity)
    override fun createAdapter() = ToolPreviewAdapter()
    override fun findRecyclerView(binding: ToolPreviewBinding) = binding.recyclerView
}

/** The add and sort pages' view model and their adapter. */
interface ToolEditViewModelFactory {
    fun createViewModel(activity: FragmentActivity): ToolSettingViewModel
    /**
     * The fragment is both the source of the adapter's context and the listener for taps, so the
     * type must be a Fragment that implements ToolEditAdapter.Listener.
     */
    fun <T> createAdapter(fragment: T): ToolEditAdapter where T : Fragment, T : ToolEditAdapter.Listener
}

class DefaultToolEditViewModelFactory : ToolEditViewModelFactory {
    override fun createViewModel(activity: FragmentActivity) = toolSettingViewModel(activity)
    override fun <T> createAdapter(fragment: T) where T : Fragment, T : ToolEditAdapter.Listener =
        ToolEditAdapter(fragment.requireContext(), fragment)
}

/** The editing's view model, one for the activity, which its pages share. */
private fun toolSettingViewModel(activity: FragmentActivity): ToolSettingViewModel {
    val registry = DomainRegistry.ensureInstance()
    // Without a TelephonyManager the name is empty, and YmobileService gets an empty operator
    // name.
    val operatorName = (activity.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName.orEmpty()
    // The factory is only used when the activity's store has no ToolSettingViewModel yet. On later
    // calls the services built here are discarded and the existing instance is returned.
    val factory = ToolSettingViewModel.ViewModelFactory(
        activity,
        ToolListService(registry, ApiErrorLog()),
        YmobileService(registry, operatorName),
        TelephonyUtil(activity),
        PersonalContentsService(registry, ApiErrorLog())
    )
    // Keyed by the class in the activity's ViewModelStore, so the settings screen, the preview and
    // both edit pages get one shared instance, which lasts across configuration changes until the
    // activity finishes.
    return ViewModelProvider(activity, factory)[ToolSettingViewModel::class.java]
}
