/*
 * Asks for foreground location permission and reports the outcome to the host. On attach it builds
 * a module logger, binds it to a ScreenProvider host, and gets a result listener and a
 * notification request listener from the navigator. When the view is created, it changes the
 * description on API 30 and later, sends a shown event, and records in the screen history that the
 * request was shown. Tapping allow opens the location activation screen for request 101. The
 * result of that screen decides between onLocationRequestAvailable and onLocationRequestDenied.
 */
package jp.co.weltalin.android.yjtop.tutorial.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.TutorialLocationRequestForegroundBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.LoggerModule
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity

class TutorialLocationRequestForegroundFragment : Fragment(R.layout.tutorial_location_request_foreground) {

    private var binding: TutorialLocationRequestForegroundBinding? = null

    private lateinit var serviceLoggerModule: ServiceLogger2<LoggerModule>
    private lateinit var requestEndListener: LocationRequestResultListener
    private lateinit var requestSettingListener: NotificationRequestListener
    private var navigator: LocationRequestNavigator = LocationRequestNavigatorImpl()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        serviceLoggerModule = navigator.createModuleServiceLogger()
        if (context is ScreenProvider<*>) {
            serviceLoggerModule.bind(context)
        }
        requestEndListener = navigator.getResultListener(context)
        // Both listeners come from the same context, so the host must serve both roles.
        requestSettingListener = navigator.getNotificationRequestListener(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = TutorialLocationRequestForegroundBinding.bind(view).also { binding ->
            binding.allowButton.setOnClickListener(this::onAllowClick)
        }
        // Runs after binding is assigned, because updateRationaleText writes through binding.
        updateRationaleText()
        // Runs each time the view is created, so a recreated view sends the event and sets the
        // history flag again.
        ServiceLogger2.send(LoggerModule.Events.foregroundShown())
        navigator.screenHistory().setForegroundRequestShown(true)
    }

    override fun onResume() {
        super.onResume()
        serviceLoggerModule.logView(loggerModule.viewLinks().foreground())
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            101 -> {
                // A result with no intent, such as a cancel with no data, counts as denied.
                if (data == null) {
                    requestEndListener.onLocationRequestDenied()
                    return
                }

                // The extra defaults to 0 when it is missing, and 0 leads to the denied branch.
                val availability = data.getIntExtra("extra_availability", 0)
                // For example, RESULT_OK with 3 means available. RESULT_OK with 0, or
                // RESULT_CANCELED with 3, means denied.
                if (resultCode == Activity.RESULT_OK && availability == 3) {
                    // フォアグランド許可された場合
                    requestEndListener.onLocationRequestAvailable()
                } else {
                    // フォアグランド許可されなかった場合
                    requestEndListener.onLocationRequestDenied()
                }
            }
        }
    }

    /**
     * startActivityForResult returns at once, so the three steps after it run on the tap, not
     * after the result. The host refreshes its notification state, and both show flags are set to
     * false whatever the user chooses.
     */
    private fun onAllowClick(v: View) {
        serviceLoggerModule.logClick(loggerModule.clickLinks().allowForeground())
        openLocationSettings()
        requestSettingListener.onNotificationRequestDone()
        resetLocationPrompt()
        resetNotificationPrompt()
    }

    private fun updateRationaleText() {
        // API 29 and lower keep the layout's own text; 30 and higher replace it.
        if (Build.VERSION.SDK_INT > 29) {
            // OS30 以降の場合は説明文を変更
            binding?.descriptionText?.text = resources.getString(R.string.tutorial_location_request_foreground_description)
        }
    }

    private fun openLocationSettings() {
        val context = requireContext()
        val intent = LocationActivationActivity.createIntent2(context)
        intent.putExtra("extra_skip_never_ask_dialog", true)
        startActivityForResult(intent, 101)
    }

    private fun resetLocationPrompt() {
        // Stops the location request from being shown by setting its flag to false.
        navigator.tutorialPreferences().setShowLocationRequest(false)
    }

    private fun resetNotificationPrompt(){
        // Sets the notification-request flag to false, which the host's
        // launchNotificationRequestIfNeeded checks later through the tutorial preferences.
        navigator.notificationPreferences().setShouldShowNotificationRequest(false)
    }

    /**
     * Reading this before onAttach throws, because serviceLoggerModule is lateinit.
     */
    val loggerModule: LoggerModule
        get() = serviceLoggerModule.screen

    companion object {
        fun createInstance(): TutorialLocationRequestForegroundFragment {
            return TutorialLocationRequestForegroundFragment()
        }
    }
}
