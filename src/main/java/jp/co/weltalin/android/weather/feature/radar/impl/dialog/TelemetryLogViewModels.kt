package jp.co.weltalin.android.weather.feature.radar.impl.dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import jp.co.weltalin.android.weather.tool.log.tracking.LogEvent
import jp.co.weltalin.android.weather.tool.log.tracking.PageInfo
import jp.co.weltalin.android.weather.tool.log.tracking.Tracker

/**
 * The user-action logs of the Mapbox dialogs: the dialog's items are logged as viewed when it opens
 * and each tap as a click. [fromRadar] tells the radar's dialogs from the ones of other screens.
 */
abstract class MapboxDialogLogViewModel(application: Application, private val section: String, vararg links: String) :
    AndroidViewModel(application) {
    var fromRadar = false
        @JvmName("updateFromRadar") set
    private val tracker = Tracker.create(application, section)
    private val events = links.associateWith { LogEvent.create(section, it) }

    fun setFromRadar(fromRadar: Boolean) {
        this.fromRadar = fromRadar
    }

    private fun pageInfo() = PageInfo(if (fromRadar) "radar" else "weather", section)

    protected fun logView() = tracker.sendAll(pageInfo().params(), events.values.toList())

    protected fun logClick(link: String) = tracker.sendEvents(pageInfo().params(), events.getValue(link))
}

/** Logs of the telemetry license dialog. */
class LicenseViewModel(application: Application) :
    MapboxDialogLogViewModel(application, "tlicense", "pp", "optout", "cancel") {
    fun load() = logView()
    fun onPrivacyPolicyClick() = logClick("pp")
    fun onOptOut() = logClick("optout")
    fun onCancel() = logClick("cancel")
}

/** Logs of the telemetry opt-out dialog. */
class TelemetryViewModel(application: Application) :
    MapboxDialogLogViewModel(application, "telemetry", "pp", "optin", "optout") {
    fun onShown() = logView()
    fun onPrivacyPolicyClick() = logClick("pp")
    fun onOptInClick() = logClick("optin")
    fun onOptOutClick() = logClick("optout")
}

/** Logs of the Mapbox information dialog. */
class MapboxInfoViewModel(application: Application) :
    MapboxDialogLogViewModel(application, "mbinfo", "mapbox", "telemetry", "guide", "explain") {
    fun onShowDialog() = logView()
    fun onClickMapbox() = logClick("mapbox")
    fun onClickTelemetry() = logClick("telemetry")
    fun onClickMapGuideline() = logClick("guide")
    fun onClickExplanation() = logClick("explain")
}
