/*
 * Settings dialog for Mapbox telemetry with three buttons: positive opens the Mapbox info,
 * negative turns telemetry off, and neutral turns it on. The neutral label depends on whether
 * telemetry is enabled when the dialog is created. After a change, the choice is stored as
 * confirmed in WeatherPreference and a separate alert is shown. Every click ends by dismissing
 * this dialog.
 */
package jp.co.weltalin.android.yjtop.weather

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import preference.WeatherPreference
import logger.AnalysisLogger
import weatherlog.WeatherSettingEvent
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class MapboxSettingDialog(
    private val weatherPreference: WeatherPreference = DomainRegistry.getInstance().preferences().weather()
) : DialogFragment() {

    /**
     * Builds a new AlertDialog on the given context, so it is not tied to this fragment's dialog.
     */
    private fun showRestartAlert(context: Context) {
        AlertDialog.Builder(context)
            .w(2131821208)
            .t(2131821207, null)
            .create()
            .show()
    }

    private fun onPositiveClick(v: View) {
        // Only logs and forwards to an AppealDialogHost while attached; telemetry is never changed
        // here.
        if (context != null) {
            AnalysisLogger.log(WeatherSettingEvent.positiveClick())
            (activity as? AppealDialogHost)?.openMapboxInfo()
        }
        dismissAllowingStateLoss()
    }

    private fun onNegativeClick(v: View) {
        // The local copy lets the null check smart-cast for showRestartAlert.
        val context = context
        if (context != null) {
            AnalysisLogger.log(WeatherSettingEvent.negativeClick())
            // With no telemetry instance, nothing is disabled, but the confirmation is still
            // stored and the alert is still shown.
            MapboxTelemetryHelper.getTelemetry(activity)?.let { mapboxTelemetry ->
                MapboxTelemetryHelper.disableTelemetry(mapboxTelemetry)
            }
            weatherPreference.setTelemetryConfirmed(true)
            showRestartAlert(context)
        }
        dismissAllowingStateLoss()
    }

    private fun onNeutralClick(neutralButton: Button, v: View) {
        // Uses the button's context instead of the fragment's.
        neutralButton.context?.let { context ->
            AnalysisLogger.log(WeatherSettingEvent.neutralClick())
            MapboxTelemetryHelper.getTelemetry(activity)?.let { mapboxTelemetry ->
                MapboxTelemetryHelper.enableTelemetry(mapboxTelemetry)
            }
            weatherPreference.setTelemetryConfirmed(true)
            showRestartAlert(context)
        }
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The label is chosen once, when the dialog is created, and is not updated while the
        // dialog is shown.
        val neutralTextRes =
            if (MapboxTelemetryHelper.isTelemetryEnabled()) 2131821223
            else 2131821222

        return AlertDialog.Builder(requireActivity())
            .w(2131821227)
            .k(2131821225)
            .t(2131821224, null)
            .n(2131821226, null)
            .p(neutralTextRes, null)
            .create()
    }

    override fun onResume() {
        super.onResume()
        // The buttons get their own listeners here so that a click does not dismiss the dialog by itself
        (dialog as AlertDialog).apply {
            getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onPositiveClick(it) }
            getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { onNegativeClick(it) }
            getButton(DialogInterface.BUTTON_NEUTRAL).run {
                // The neutral button is drawn bold, unlike the other two buttons.
                setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                setOnClickListener { onNeutralClick(this, it) }
            }
        }
    }
}
