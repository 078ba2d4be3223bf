/*
 * Turns a JSON message from the page into a presenter call. callBridge parses the message only to
 * read its callback field. It then hands the untouched original string to the matching handler,
 * which logs it and forwards it, so the presenter reads the full payload itself. The chrome client
 * builds a new instance for each alert, and it keeps no state beyond the presenter reference.
 */
package jp.co.weltalin.android.minp.bridge.webview

import timber.log.Timber
import androidx.annotation.Keep

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.weltalin.android.minp.bridge.model.request.CallbackRequest

/**
 * JSから呼び出し可能なbridgeメソッドを設定している。
 * 各メソッドはPresenterの処理を呼び出す。
 */
@Keep
class YMinpJSBridge(private val presenter: BridgePresenter) {

    /**
     * JSからの呼び出しをcallbackの値に応じて各メソッドへ振り分ける。不明な値はundefinedへ渡す
     */
    fun callBridge(json: String) {
        // The Kotlin reflection adapter factory lets Moshi build CallbackRequest through its
        // Kotlin constructor, honouring its nullability when reading.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter: JsonAdapter<CallbackRequest> = moshi.adapter(CallbackRequest::class.java)
        // Any parse failure, such as malformed JSON or a wrong field type, is logged and gives
        // null instead of throwing back into the WebView callback.
        val callbackRes = try {
            jsonAdapter.fromJson(json)
        } catch (e: Exception) {
            Timber.w(e, "callBridge parse failed")
            null
        }

        // A null parse result or null callback becomes the string "null" here, which matches no
        // case, so unparseable messages still reach undefined with their raw JSON. Matching is
        // exact and case-sensitive.
        when (callbackRes?.callback.toString()){
            "getAccessToken" -> getAccessToken(json)
            "alert" -> alert(json)
            "request" -> request(json)
            "showLoading" -> showLoading(json)
            "hideLoading" -> hideLoading(json)
            "openUrl" -> openUrl(json)
            "openMap" -> openMap(json)
            "navigateTo" -> navigateTo(json)
            "navigateBack" -> navigateBack(json)
            "setData" -> setData(json)
            "getData" -> getData(json)
            "clearData" -> clearData(json)
            "clearDataAll" -> clearDataAll(json)
            "getSystemInfo" -> getSystemInfo(json)
            "checkSession" -> checkSession(json)

            // Componentを扱うメソッド
            "mountComponent" -> mountComponent(json)
            "updateComponent" -> updateComponent(json)
            "destroyComponent" -> destroyComponent(json)

            // Mapを扱うメソッド
            "map/addMarkers" -> mapAddMarkers(json)
            "map/removeMarkers" -> mapRemoveMarkers(json)
            "map/getCurrentLocation" -> mapGetCurrentLocation(json)
            "map/moveToCurrentLocation" -> mapMoveToCurrentLocation(json)
            "map/getBoundingBox" -> mapGetBoundingBox(json)
            "map/updateZLevel" -> mapUpdateZLevel(json)
            "map/selectMarker" -> mapSelectMarker(json)

            else -> undefined(json)
        }
    }

    fun alert(json: String) {
        Timber.d("alert: $json")
        // Each handler forwards the whole original message, including its callback field, not just
        // a payload.
        presenter.alert(json)
    }

    fun request(json: String) {
        Timber.d("request: $json")
        presenter.request(json)
    }

    fun undefined(json: String) {
        Timber.d("undefined: $json")
        // Receives both unknown callback names and messages that failed to parse.
        presenter.undefined(json)
    }

    fun getAccessToken(json: String) {
        Timber.d("getAccessToken: $json")
        presenter.getAccessToken(json)
    }

    fun setData(json: String) {
        Timber.d("setData: $json")
        presenter.setData(json)
    }

    fun getData(json: String) {
        Timber.d("getData: $json")
        presenter.getData(json)
    }

    fun clearData(json: String) {
        Timber.d("clearData: $json")
        presenter.clearData(json)
    }

    fun clearDataAll(json: String) {
        Timber.d("clearData: $json")
        presenter.clearDataAll(json)
    }

    fun navigateTo(json: String) {
        Timber.d("navigateTo: $json")
        presenter.navigateTo(json)
    }

    fun navigateBack(json: String) {
        Timber.d("navigateBack: $json")
        presenter.navigateBack(json)
    }

    fun openUrl(json: String) {
        Timber.d("openUrl: $json")
        presenter.openUrl(json)
    }

    fun openMap(json: String) {
        Timber.d("openMap: $json")
        presenter.openMap(json)
    }

    fun showLoading(json: String) {
        Timber.d("showLoading: $json")
        presenter.showLoading(json)
    }

    fun hideLoading(json: String) {
        Timber.d("hideLoading: $json")
        presenter.hideLoading(json)
    }

    fun getSystemInfo(json: String) {
        Timber.d("getSystemInfo: $json")
        presenter.getSystemInfo(json)
    }

    fun checkSession(json: String) {
        Timber.d("checkSession: $json")
        presenter.checkSession(json)
    }

    fun mountComponent(json: String) {
        Timber.d("mountComponent: $json")
        // Component commands take the same path as all others, and nothing here enforces a mount,
        // update, destroy order.
        presenter.mountComponent(json)
    }

    fun updateComponent(json: String) {
        Timber.d("updateComponent: $json")
        presenter.updateComponent(json)
    }

    fun destroyComponent(json: String) {
        Timber.d("destroyComponent: $json")
        presenter.destroyComponent(json)
    }

    fun mapAddMarkers(json: String) {
        Timber.d("addMarkers: $json")
        // Map handlers drop the map/ prefix when calling the presenter, so presenter method names
        // differ from the callback strings.
        presenter.addMarkers(json)
    }

    fun mapRemoveMarkers(json: String) {
        Timber.d("removeMarkers: $json")
        presenter.removeMarkers(json)
    }

    fun mapGetCurrentLocation(json: String) {
        Timber.d("getCurrentLocation: $json")
        presenter.getCurrentLocation(json)
    }

    fun mapMoveToCurrentLocation(json: String) {
        Timber.d("moveToCurrentLocation: $json")
        presenter.moveToCurrentLocation(json)
    }

    fun mapGetBoundingBox(json: String) {
        Timber.d("getBoundingBox: $json")
        presenter.getBoundingBox(json)
    }

    fun mapUpdateZLevel(json: String) {
        Timber.d("updateZLevel: $json")
        presenter.updateZLevel(json)
    }

    fun mapSelectMarker(json: String) {
        Timber.d("selectMarker: $json")
        // A new command takes effect only once callBridge has a case for its callback string;
        // until then it reaches undefined.
        presenter.selectMarker(json)
    }
}
