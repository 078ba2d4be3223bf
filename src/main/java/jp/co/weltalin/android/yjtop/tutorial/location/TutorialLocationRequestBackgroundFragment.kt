/*
 * Asks the user to allow background location and reports the result to the host as a cancel. On
 * attach it creates a module logger, binds it to the host if the host is a ScreenProvider, and
 * gets the finish listener from the navigator. The settings button logs a click and opens the
 * background location screen for request 101; any result for that request calls
 * onLocationRequestCancelled. The skip button logs and calls that method at once. onCancel, called
 * by the host's back handling, only logs.
 */
package jp.co.weltalin.android.yjtop.tutorial.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.TutorialLocationRequestBackgroundBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.LoggerModule
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity

class TutorialLocationRequestBackgroundFragment : Fragment(R.layout.tutorial_location_request_background), RequestCancelable {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so the binding does not outlive the view.
     */
    private var binding: TutorialLocationRequestBackgroundBinding? = null

    private lateinit var serviceLoggerModule: ServiceLogger2<LoggerModule>
    private lateinit var requestEndListener: LocationRequestFinishListener
    private var navigator: LocationRequestNavigator = LocationRequestNavigatorImpl()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        serviceLoggerModule = navigator.createModuleServiceLogger()
        // When the host is not a ScreenProvider, the logger is left unbound.
        if (context is ScreenProvider<*>) {
            serviceLoggerModule.bind(context)
        }
        // Reassigned on every attach, so a retained instance gets the listener of the current
        // host.
        requestEndListener = navigator.getFinishListener(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration-change recreation of the host; onAttach still
        // runs again for the new host.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = TutorialLocationRequestBackgroundBinding.bind(view).also { binding ->
            binding.settingButton.setOnClickListener(this::onOpenSettingsClick)
            binding.skipButton.setOnClickListener(this::onSkipClick)
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs a view on every resume, including the return from the settings screen.
        serviceLoggerModule.logView(loggerModule.viewLinks().background())
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Logs the same skip click as the skip button but does not call the finish listener.
     */
    override fun onCancel() {
        serviceLoggerModule.logClick(loggerModule.clickLinks().skip())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are ignored, so any return from request 101 counts as a cancel.
        when (requestCode) {
            101 -> requestEndListener.onLocationRequestCancelled()
        }
    }

    private fun onOpenSettingsClick(v: View) {
        serviceLoggerModule.logClick(loggerModule.clickLinks().openBackgroundSetting())
        openLocationSettings()
    }

    private fun onSkipClick(v: View) {
        serviceLoggerModule.logClick(loggerModule.clickLinks().skip())
        requestEndListener.onLocationRequestCancelled()
    }

    private fun openLocationSettings() {
        val context = requireContext()
        val intent = LocationActivationActivity.createBackgroundIntent(context)
        intent.putExtra("extra_skip_never_ask_dialog", true)
        // Uses the same extra and request code 101 as the foreground fragment.
        startActivityForResult(intent, 101)
    }

    /**
     * Reading this before onAttach throws, because serviceLoggerModule is lateinit.
     */
    val loggerModule: LoggerModule
        get() = serviceLoggerModule.screen

    companion object {
        fun createInstance(): TutorialLocationRequestBackgroundFragment {
            return TutorialLocationRequestBackgroundFragment()
        }
    }
}
