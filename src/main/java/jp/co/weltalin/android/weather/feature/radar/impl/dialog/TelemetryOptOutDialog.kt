/*
 * Shows a telemetry consent dialog whose arguments, packed by show, fix the request key, the
 * current telemetry state and whether it was opened from the radar screen. onCreateDialog reads
 * them, reports the display to a dialog-scoped view model and wires both buttons. Each click
 * dismisses the dialog and may post a Boolean fragment result, which setResultListener hands to
 * the caller. Any dismissal also tells the activity-scoped radar view model that telemetry
 * handling is finished.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.dialog

import jp.co.weltalin.android.weather.core.viewbinding.viewBinding
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.databinding.WrDialogTelemetryOptOutBinding
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.dialog.TelemetryViewModel
import jp.co.weltalin.android.weather.feature.common.router.UrlRouter

@AndroidEntryPoint
class TelemetryOptOutDialog : Hilt_TelemetryOptOutDialog() {

    /**
     * Assigned in onCreateDialog because the dialog inflates its own layout rather than using
     * onCreateView, so the click listeners below must not run before that assignment.
     */
    private var binding: WrDialogTelemetryOptOutBinding by viewBinding()

    private val telemetryViewModel by viewModels<TelemetryViewModel>()
    /**
     * Shared with the hosting activity, so the radar screen sees the finish signal sent from
     * onDismiss.
     */
    private val radarViewModel by activityViewModels<RadarViewModel>()

    @Inject
    lateinit var urlRouter: UrlRouter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        binding = WrDialogTelemetryOptOutBinding.inflate(activity.layoutInflater)

        val arguments = requireArguments()
        val requestKey = arguments.getString(KEY_REQUEST).orEmpty()
        val isTelemetryEnabled = arguments.getBoolean(KEY_TELEMETRY_ENABLED, false)
        val isFromRadar = arguments.getBoolean(KEY_FROM_RADAR, false)

        // The origin flag reaches the view model before onShown and before any click handler can
        // run.
        telemetryViewModel.setFromRadar(isFromRadar)

        telemetryViewModel.onShown()

        binding.privacyPolicyLink.setOnClickListener {
            telemetryViewModel.onPrivacyPolicyClick()
            urlRouter.open(activity, "https://www.mapbox.jp/legal/privacy")
        }

        binding.optInButton.setOnClickListener { onOptInClick(isTelemetryEnabled, requestKey, it) }
        // The label follows the incoming state, e.g. enabled true shows the when_enabled text.
        binding.optInButton.setText(
            if (isTelemetryEnabled) {
                R.string.telemetry_opt_in_when_enabled
            } else {
                R.string.telemetry_opt_in_when_disabled
            },
        )

        binding.optOutButton.setOnClickListener { onOptOutClick(isTelemetryEnabled, requestKey, it) }

        return AlertDialog.Builder(activity)
            .setView(binding.root)
            .create()
    }

    /**
     * Runs for button dismissals and for cancellation alike, so the radar view model is notified
     * on every close path.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        radarViewModel.setFinishedTelemetry()
    }

    private fun onOptInClick(
        isTelemetryEnabled: Boolean,
        requestKey: String,
        view: View,
    ) {
        telemetryViewModel.onOptInClick()
        dismiss()
        // A result is only reported when the setting actually changes.
        if (isTelemetryEnabled) {
            return
        }
        // Example: starting from disabled, opt in posts true, while starting from enabled it posts
        // nothing.
        parentFragmentManager.setFragmentResult(requestKey, bundleOf(KEY_RESULT to true))
    }

    private fun onOptOutClick(
        isTelemetryEnabled: Boolean,
        requestKey: String,
        view: View,
    ) {
        telemetryViewModel.onOptOutClick()
        dismiss()
        // Mirrors opt in: opt out posts false only when telemetry started enabled.
        if (!isTelemetryEnabled) {
            return
        }
        parentFragmentManager.setFragmentResult(requestKey, bundleOf(KEY_RESULT to false))
    }

    companion object {
        private const val TAG = "TelemetryOptOutDialog"

        private const val KEY_REQUEST = "KEY_REQUEST"
        private const val KEY_RESULT = "KEY_RESULT"
        private const val KEY_TELEMETRY_ENABLED = "KEY_TELEMETRY_ENABLED"
        private const val KEY_FROM_RADAR = "KEY_FROM_RADAR"

        fun show(
            fragmentManager: FragmentManager,
            requestKey: String,
            isTelemetryEnabled: Boolean,
            isFromRadar: Boolean,
        ) {
            // Showing commits a fragment transaction, which throws once the manager has saved its
            // state, so the request is dropped instead.
            if (fragmentManager.isStateSaved) {
                return
            }
            // The fixed TAG keeps repeated calls from stacking a second dialog.
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            TelemetryOptOutDialog().apply {
                arguments = bundleOf(
                    KEY_REQUEST to requestKey,
                    KEY_TELEMETRY_ENABLED to isTelemetryEnabled,
                    KEY_FROM_RADAR to isFromRadar,
                )
            }
                .show(fragmentManager, TAG)
        }

        /**
         * Bound to the activity's lifecycle and its supportFragmentManager, so it receives results
         * only for this requestKey set on that manager.
         */
        fun setResultListener(activity: FragmentActivity, requestKey: String, listener: (Boolean) -> Unit) {
            activity.supportFragmentManager.setFragmentResultListener(
                requestKey,
                activity,
            ) { _, result ->
                listener(result.getBoolean(KEY_RESULT))
            }
        }
    }
}
