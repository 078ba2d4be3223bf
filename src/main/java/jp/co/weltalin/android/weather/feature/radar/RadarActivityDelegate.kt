package jp.co.weltalin.android.weather.feature.radar

import android.os.Bundle

/**
 * The radar screen as a host activity runs it: the host forwards its creation, new requests
 * (onNewIntent) and state saving.
 */
interface RadarActivityDelegate {
    fun onCreate(savedInstanceState: Bundle?, request: PrefetchRequest)

    fun onNewRequest(request: PrefetchRequest)

    fun onSaveInstanceState(outState: Bundle)
}
