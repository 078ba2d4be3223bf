/*
 * Shows a non-cancelable dialog asking the user to allow rain and snow notifications. The logger
 * gets its context in onAttach when the host is a ModuleOwner. Allow tells an AppealDialogHost
 * activity, then logs and dismisses. Decline only logs and dismisses. Each time the dialog's view
 * resumes, view logs are added for both buttons.
 */
package jp.co.weltalin.android.yjtop.weather

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import databinding.FragmentWeatherRainSnowAppealDialogBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.AutoClearedValues
import logger.ServiceLogger
import logmodule.RainSnowAppealLogModule
import module.ModuleOwner

/**
 * 雨雪アピールダイアログのFragment.
 */
class WeatherRainSnowAppealDialog(private val serviceLogger: ServiceLogger<RainSnowAppealLogModule> = ServiceLogger(
        RainSnowAppealLogModule()))
    : DialogFragment(R.layout.fragment_weather_rain_snow_appeal_dialog) {

    /**
     * Held through AutoClearedValues created for this fragment, and assigned in onViewCreated.
     */
    var binding: FragmentWeatherRainSnowAppealDialogBinding by AutoClearedValues.create(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ModuleOwner) {
            serviceLogger.setLoggerContext(context.getLoggerContext())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches do not dismiss the dialog, so only the two buttons
        // close it.
        isCancelable = false

        val dialog = Dialog(requireActivity())
        // Removes the title and makes the window background transparent, so only the layout's own
        // drawing shows.
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentWeatherRainSnowAppealDialogBinding.bind(view).also { b ->
            // 通知を許可へ移動する
            b.allowButton.setOnClickListener {
                (activity as? AppealDialogHost)?.onAllowNotification()

                serviceLogger.logClick(serviceLogger.module.clickLinks().allow())
                // Allowing state loss lets the dialog be dismissed even after the host's state has
                // been saved.
                dismissAllowingStateLoss()
            }
            // 雨雪通知を許可しない
            b.declineButton.setOnClickListener {
                serviceLogger.logClick(serviceLogger.module.clickLinks().decline())
                dismissAllowingStateLoss()
            }
        }

        // The observer is tied to the view lifecycle, so both view logs are added again every time
        // the dialog resumes.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                serviceLogger.addViewLog(serviceLogger.module.viewLinks().allow())
                serviceLogger.addViewLog(serviceLogger.module.viewLinks().decline())
            }
        })
    }

}
