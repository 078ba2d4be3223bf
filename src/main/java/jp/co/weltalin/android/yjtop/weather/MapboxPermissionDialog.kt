/*
 * Non-cancelable dialog that asks whether Mapbox telemetry may be used, with more-info, accept and
 * decline buttons. Each click and each button view is logged through a ServiceLogger, whose module
 * gets the host's module as parent when the host is a ModuleOwner. Accepting turns telemetry on
 * when a telemetry instance exists and stores the confirmation in WeatherPreference. Declining
 * only tells an AppealDialogHost activity. Both accept and decline report RESULT_OK to the
 * listener and dismiss.
 */
package jp.co.weltalin.android.yjtop.weather

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import preference.WeatherPreference
import logger.ServiceLogger
import weatherlog.ServiceLogModule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import logmodule.ModuleOwner
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment

/**
 * The constructor parameters default to a new ServiceLogger and to the weather preferences from
 * DomainRegistry.
 */
class MapboxPermissionDialog(
    private val serviceLogger: ServiceLogger<ServiceLogModule> = ServiceLogger(ServiceLogModule()),
    private val weatherPreference: WeatherPreference = DomainRegistry.getInstance().preferences().weather()
) : AbstractDialogFragment() {

    /**
     * Reports RESULT_OK with no data under this dialog's request code, then dismisses even if
     * state has already been saved.
     */
    private fun notifyResultAndDismiss() {
        listener?.onDialogResult(getRequestCode(), Activity.RESULT_OK, null)
        dismissAllowingStateLoss()
    }

    /**
     * Works only while a context is attached and leaves the dialog open.
     */
    private fun onMoreInfoClick(v: View) {
        if (context != null) {
            serviceLogger.logClick(serviceModule.clickLinks().moreInfo())
            (activity as? AppealDialogHost)?.openMapboxInfo()
        }
    }

    private fun onAcceptClick(v: View) {
        serviceLogger.logClick(serviceModule.clickLinks().accept())
        // With no telemetry instance for the activity, telemetry is left as it was, but the
        // preference is still marked confirmed.
        MapboxTelemetryHelper.getTelemetry(activity)?.let { mapboxTelemetry ->
            MapboxTelemetryHelper.enableTelemetry(mapboxTelemetry)
        }
        weatherPreference.setTelemetryConfirmed(true)
        notifyResultAndDismiss()
    }

    private fun onDeclineClick(v: View) {
        // Declining changes neither telemetry nor the confirmed flag.
        serviceLogger.logClick(serviceModule.clickLinks().decline())
        (activity as? AppealDialogHost)?.onMapboxDeclined()
        notifyResultAndDismiss()
    }

    val serviceModule: ServiceLogModule
        get() = serviceLogger.getModule()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without a ModuleOwner host, the logger has no parent module.
        if (context is ModuleOwner) {
            serviceLogger.setParentModule(context.provideLoggerModule())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside taps cannot close the dialog, so only the accept and decline buttons
        // end it.
        isCancelable = false
        return Dialog(requireActivity()).apply {
            window?.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawableResource(android.R.color.transparent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131493052, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set and the three view logs are sent on every resume, so the views are
        // logged again each time the dialog comes back to the foreground.
        view?.apply {
            findViewById<View>(R.id.btnMoreInfo).setOnClickListener { onMoreInfoClick(it) }
            findViewById<View>(R.id.btnAccept).setOnClickListener { onAcceptClick(it) }
            findViewById<View>(R.id.btnDecline).setOnClickListener { onDeclineClick(it) }

            serviceLogger.let {
                it.logView(serviceModule.viewLinks().moreInfo())
                it.logView(serviceModule.viewLinks().accept())
                it.logView(serviceModule.viewLinks().decline())
            }
        }
    }
}
