package jp.co.weltalin.android.weather.feature.radar.impl.dialog

import android.content.Context
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.weather.feature.common.di.DependencyAccessor
import jp.co.weltalin.android.weather.feature.common.router.UrlRouterProvider

/**
 * Written by hand in place of the base Hilt generates for [TelemetryOptOutDialog] (no Hilt processor runs here):
 * on attach it sets the injected [TelemetryOptOutDialog.urlRouter] from the host's [UrlRouterProvider].
 */
abstract class Hilt_TelemetryOptOutDialog : DialogFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (this as TelemetryOptOutDialog).urlRouter = DependencyAccessor.get(context, UrlRouterProvider::class.java).urlRouter()
    }
}
