/*
 * Turns each JSON string the web page passes across the bridge into a typed request and hands it
 * to the matching BridgeView method. Output goes the other way: responses, errors and events are
 * encoded to JSON and given to the view's send methods. Every typed call goes through parse, so a
 * call that fails to decode never reaches the view and is answered with an error instead. The only
 * state is the shared Moshi instance, so calls may come in any order.
 */
package jp.co.weltalin.android.minp.bridge.webview

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.weltalin.android.minp.bridge.model.error.BridgeError
import jp.co.weltalin.android.minp.bridge.model.event.BridgeEvent
import jp.co.weltalin.android.minp.bridge.model.event.BridgeLifecycleEvent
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
import jp.co.weltalin.android.minp.bridge.model.response.BridgeResponseInterface
import org.json.JSONObject

/**
 * Reads each bridge call's JSON into its request and hands it to the [view]; writes answers,
 * errors and events back as JSON. A call whose JSON does not fit its request is answered with
 * [BridgeError.Error.invalidError] under the call's id.
 */
class BridgePresenter(private val view: BridgeView) {

    /**
     * Built once with KotlinJsonAdapterFactory, so Kotlin classes are read by reflection, keeping
     * constructor defaults and rejecting missing non-null fields; both parse and toJson use it.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * The reified T picks the adapter from the type argument at each call site, so each bridge
     * method needs only a type and a view method reference.
     */
    private inline fun <reified T : Any> parse(json: String, handle: (T) -> Unit) {
        val request = try {
            moshi.adapter(T::class.java).fromJson(json)
        } catch (e: Exception) {
            null
        }
        if (request == null) {
            // The typed decode failed, so the id is read again from the raw text with org.json;
            // the error still goes out when no id can be found.
            send(BridgeError(idOf(json), BridgeError.Error.invalidError()))
        } else {
            handle(request)
        }
    }

    /**
     * optString gives "" when the key is absent and turns other values into text, so {"id":5}
     * gives "5"; text that is not a JSON object lands in the catch and also gives "".
     */
    private fun idOf(json: String): String = try {
        JSONObject(json).optString("id")
    } catch (e: Exception) {
        ""
    }

    /**
     * The adapter is looked up from the runtime class, not the declared type, so an implementation
     * passed as BridgeResponseInterface is written with its own fields.
     */
    private fun toJson(value: Any): String = moshi.adapter(value.javaClass).toJson(value)

    /**
     * Each line pairs a request class with the view method that carries it out; a new bridge call
     * needs a request class, a BridgeView method and a line here. Some names differ between the
     * two sides: request goes to httpRequest, and the marker and location calls go to the
     * map-prefixed methods.
     */
    fun alert(json: String) = parse<AlertRequest>(json, view::alert)
    fun request(json: String) = parse<HttpRequest>(json, view::httpRequest)
    fun getAccessToken(json: String) = parse<GetAccessTokenRequest>(json, view::getAccessToken)
    fun setData(json: String) = parse<SetDataRequest>(json, view::setData)
    fun getData(json: String) = parse<GetDataRequest>(json, view::getData)
    fun clearData(json: String) = parse<ClearDataRequest>(json, view::clearData)
    fun clearDataAll(json: String) = parse<ClearDataAllRequest>(json, view::clearDataAll)
    fun navigateTo(json: String) = parse<NavigateToRequest>(json, view::navigateTo)
    fun navigateBack(json: String) = parse<NavigateBackRequest>(json, view::navigateBack)
    fun openUrl(json: String) = parse<OpenUrlRequest>(json, view::openUrl)
    fun openMap(json: String) = parse<OpenMapRequest>(json, view::openMap)
    fun showLoading(json: String) = parse<ShowLoadingRequest>(json, view::showLoading)
    fun hideLoading(json: String) = parse<HideLoadingRequest>(json, view::hideLoading)
    fun getSystemInfo(json: String) = parse<GetSystemInfoRequest>(json, view::getSystemInfo)
    fun checkSession(json: String) = parse<CheckSessionRequest>(json, view::checkSession)
    fun mountComponent(json: String) = parse<MountComponentRequest>(json, view::mountComponent)
    fun updateComponent(json: String) = parse<UpdateComponentRequest>(json, view::updateComponent)
    fun destroyComponent(json: String) = parse<DestroyComponentRequest>(json, view::destroyComponent)
    fun addMarkers(json: String) = parse<MapAddMarkersRequest>(json, view::mapAddMarkers)
    fun removeMarkers(json: String) = parse<MapRemoveMarkersRequest>(json, view::mapRemoveMarkers)
    fun getCurrentLocation(json: String) = parse<MapGetCurrentLocationRequest>(json, view::mapGetCurrentLocation)
    fun moveToCurrentLocation(json: String) = parse<MapMoveToCurrentLocationRequest>(json, view::mapMoveToCurrentLocation)
    fun getBoundingBox(json: String) = parse<MapGetBoundingBoxRequest>(json, view::mapGetBoundingBox)
    fun updateZLevel(json: String) = parse<MapUpdateZLevelRequest>(json, view::mapUpdateZLevel)
    fun selectMarker(json: String) = parse<MapSelectMarkerRequest>(json, view::mapSelectMarker)

    /** A call with an unknown callback name. */
    fun undefined(json: String) {
        // The body is not decoded at all; only the id is taken so the page can match the invoke
        // error to its call.
        send(BridgeError(idOf(json), BridgeError.Error.invokeError()))
    }

    /**
     * Overload resolution picks the channel from the argument's static type at compile time, and
     * each overload hands finished JSON to its own view method.
     */
    fun send(response: BridgeResponseInterface) = view.sendResponse(toJson(response))
    fun send(error: BridgeError) = view.sendError(toJson(error))
    fun send(event: BridgeEvent) = view.sendEvent(toJson(event))
    fun send(event: BridgeLifecycleEvent) = view.sendLifecycleEvent(toJson(event))

    /**
     * A named form of send for events, going to the same sendEvent channel.
     */
    fun sendEvent(event: BridgeEvent) = send(event)

    /** Tells the page that no more events of this id and type will come. */
    fun broadcastEvent(event: BridgeEvent) = view.broadcastEvent(toJson(event))

    /**
     * Sends the same event JSON as broadcastEvent, through the view's broadcast channel.
     */
    fun unregisterEvent(event: BridgeEvent) = broadcastEvent(event)
}
