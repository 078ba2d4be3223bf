/*
 * Declares what BridgePresenter needs from the screen that hosts the mini program's page. Requests
 * come in already decoded, one method per bridge call, and the view carries them out. Results go
 * back as JSON strings that the presenter has already encoded, through the five send methods. The
 * presenter does nothing but decode and encode, so replying under the right request id and any
 * thread switching are left to the implementing screen.
 */
package jp.co.weltalin.android.minp.bridge.webview

import jp.co.weltalin.android.minp.bridge.model.request.AlertRequest
import jp.co.weltalin.android.minp.bridge.model.request.CheckSessionRequest
import jp.co.weltalin.android.minp.bridge.model.request.ClearDataAllRequest
import jp.co.weltalin.android.minp.bridge.model.request.ClearDataRequest
import jp.co.weltalin.android.minp.bridge.model.request.DestroyComponentRequest
import jp.co.weltalin.android.minp.bridge.model.request.GetAccessTokenRequest
import jp.co.weltalin.android.minp.bridge.model.request.GetDataRequest
import jp.co.weltalin.android.minp.bridge.model.request.GetSystemInfoRequest
import jp.co.weltalin.android.minp.bridge.model.request.HideLoadingRequest
import jp.co.weltalin.android.minp.bridge.model.request.HttpRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapAddMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetBoundingBoxRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapMoveToCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapRemoveMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapSelectMarkerRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapUpdateZLevelRequest
import jp.co.weltalin.android.minp.bridge.model.request.MountComponentRequest
import jp.co.weltalin.android.minp.bridge.model.request.NavigateBackRequest
import jp.co.weltalin.android.minp.bridge.model.request.NavigateToRequest
import jp.co.weltalin.android.minp.bridge.model.request.OpenMapRequest
import jp.co.weltalin.android.minp.bridge.model.request.OpenUrlRequest
import jp.co.weltalin.android.minp.bridge.model.request.SetDataRequest
import jp.co.weltalin.android.minp.bridge.model.request.ShowLoadingRequest
import jp.co.weltalin.android.minp.bridge.model.request.UpdateComponentRequest

/**
 * The screen that carries out the mini program's bridge calls, and the way answers go back to
 * its page as JSON.
 */
interface BridgeView {
    /**
     * Each of these is reached only after its JSON decoded. A call that fails to decode is
     * answered by the presenter itself with an invalid error, so it never arrives here.
     */
    fun alert(request: AlertRequest)
    fun httpRequest(request: HttpRequest)
    fun getAccessToken(request: GetAccessTokenRequest)
    fun setData(request: SetDataRequest)
    fun getData(request: GetDataRequest)
    fun clearData(request: ClearDataRequest)
    fun clearDataAll(request: ClearDataAllRequest)
    fun navigateTo(request: NavigateToRequest)
    fun navigateBack(request: NavigateBackRequest)
    fun openUrl(request: OpenUrlRequest)
    fun openMap(request: OpenMapRequest)
    fun showLoading(request: ShowLoadingRequest)
    fun hideLoading(request: HideLoadingRequest)
    fun getSystemInfo(request: GetSystemInfoRequest)
    fun checkSession(request: CheckSessionRequest)
    fun mountComponent(request: MountComponentRequest)
    fun updateComponent(request: UpdateComponentRequest)
    fun destroyComponent(request: DestroyComponentRequest)
    /**
     * On the presenter side the map calls have no map prefix; for example addMarkers calls
     * mapAddMarkers, so a search by the presenter's name will not find these.
     */
    fun mapAddMarkers(request: MapAddMarkersRequest)
    fun mapRemoveMarkers(request: MapRemoveMarkersRequest)
    fun mapGetCurrentLocation(request: MapGetCurrentLocationRequest)
    fun mapMoveToCurrentLocation(request: MapMoveToCurrentLocationRequest)
    fun mapGetBoundingBox(request: MapGetBoundingBoxRequest)
    fun mapUpdateZLevel(request: MapUpdateZLevelRequest)
    fun mapSelectMarker(request: MapSelectMarkerRequest)

    /**
     * Each receives finished JSON. sendResponse carries a BridgeResponseInterface. sendError
     * carries a BridgeError, including decode failures and unknown callbacks. sendEvent carries a
     * BridgeEvent, and sendLifecycleEvent carries a BridgeLifecycleEvent.
     */
    fun sendResponse(json: String)
    fun sendEvent(json: String)
    fun sendError(json: String)
    /**
     * Fed by both broadcastEvent and unregisterEvent on the presenter, each passing a
     * BridgeEvent's JSON.
     */
    fun broadcastEvent(json: String)
    fun sendLifecycleEvent(json: String)
}
