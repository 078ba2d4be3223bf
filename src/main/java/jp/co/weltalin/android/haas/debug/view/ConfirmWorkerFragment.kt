/*
 * Shows the WorkManager state of a fixed set of unique periodic works, one TextView each, and
 * keeps that text current. onViewCreated binds the layout and calls printState for each work. Each
 * observer is tied to viewLifecycleOwner, so updates stop when the view goes away, and
 * onDestroyView then drops the binding.
 */
package jp.co.weltalin.android.haas.debug.view

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.work.WorkManager
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.databinding.FragmentConfirmWorkBinding
import jp.co.weltalin.android.haas.model.PeriodicWorkRequestInfo

internal class ConfirmWorkerFragment : Fragment(R.layout.fragment_confirm_work) {

    private var _binding: FragmentConfirmWorkBinding? = null

    /**
     * Valid only between onViewCreated and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding
        get() = _binding!!

    private lateinit var activityManager: ActivityManager

    @SuppressLint("SetTextI18n")
    private fun printState(textView: TextView, uniqueWorkName: String) {
        // Turns the work name into a label: for example, haas-periodic-work-send-location becomes
        // send-location, then send_location, then SEND_LOCATION. When the unique work has no
        // infos, the list is empty and the text shows the label followed by null.
        val label = uniqueWorkName.replace("haas-periodic-work-", "").replace("-", "_").uppercase()
        // Observe the work infos of the unique work and show the state of the first one
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData(uniqueWorkName)
            .observe(viewLifecycleOwner) { workInfo ->
                textView.text = "$label: ${workInfo.firstOrNull()?.state}"
            }
    }

    /**
     * Overload that reads uniqueWorkName from the PeriodicWorkRequestInfo entry and delegates to
     * the string version.
     */
    @SuppressLint("SetTextI18n")
    private fun printState(textView: TextView, info: PeriodicWorkRequestInfo) {
        printState(textView, info.uniqueWorkName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Fragment constructor has already inflated fragment_confirm_work, so the view only
        // needs to be bound here.
        _binding = FragmentConfirmWorkBinding.bind(view)

        printState(binding.setScheduleText, PeriodicWorkRequestInfo.SET_SCHEDULE)

        printState(binding.savePointText, PeriodicWorkRequestInfo.SAVE_POINT)
        printState(binding.sendPointText, PeriodicWorkRequestInfo.SEND_POINT)
        printState(binding.launchTriggerPointText, PeriodicWorkRequestInfo.LAUNCH_SAVE_POINT)

        printState(binding.saveHaasLocationText, PeriodicWorkRequestInfo.SAVE_HAAS_LOCATION)
        printState(binding.sendHaasLocationText, PeriodicWorkRequestInfo.SEND_HAAS_LOCATION)
        printState(binding.launchTriggerHaasLocationText, PeriodicWorkRequestInfo.LAUNCH_SAVE_HAAS_LOCATION)

        printState(binding.sensorEventText, PeriodicWorkRequestInfo.SENSOR_EVENT)

        printState(binding.userBasicInfoText, PeriodicWorkRequestInfo.USER_BASIC_INFO)

        printState(binding.sendLastLocationText, PeriodicWorkRequestInfo.SEND_LAST_LOCATION)
        printState(binding.saveSvLocationText, PeriodicWorkRequestInfo.SAVE_SV_LOCATION)
        printState(
            binding.launchTriggerSvLocationText,
            PeriodicWorkRequestInfo.LAUNCH_SAVE_SV_LOCATION,
        )

        // Passes a raw unique work name instead of a PeriodicWorkRequestInfo entry; its label
        // comes out as SEND_LOCATION.
        printState(binding.legacySendHaasLocationText, "haas-periodic-work-send-location")
    }
}
