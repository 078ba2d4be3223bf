package jp.co.weltalin.android.minp.bridge.view.map

import jp.co.weltalin.android.maps.MapView
import jp.co.weltalin.android.maps.MapViewListener
import jp.co.weltalin.android.minp.bridge.model.event.BridgeEvent
import jp.co.weltalin.android.minp.bridge.model.event.MapEventType
import jp.co.weltalin.android.minp.bridge.webview.BridgePresenter

/**
 * Once the map has loaded, lets the map take requests and tells the page it is initialized.
 */
internal class MinpMapViewListener(
    private val view: MinpMapView,
    private val presenter: BridgePresenter
) : MapViewListener {
    override fun onMapLoaded(mapView: MapView) {
        view.initialized = true
        presenter.send(BridgeEvent(view.tag as String, MapEventType.INITIALIZED))
    }
}
