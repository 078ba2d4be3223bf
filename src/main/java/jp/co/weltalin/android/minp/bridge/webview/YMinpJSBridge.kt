package jp.co.weltalin.android.minp.bridge.webview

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
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter: JsonAdapter<CallbackRequest> = moshi.adapter(CallbackRequest::class.java)
        val callbackRes = jsonAdapter.fromJson(json)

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
        l.a.a.a("alert: $json")
        presenter.alert(json)
    }

    fun request(json: String) {
        l.a.a.a("request: $json")
        presenter.request(json)
    }

    fun undefined(json: String) {
        l.a.a.a("undefined: $json")
        presenter.undefined(json)
    }

    fun getAccessToken(json: String) {
        l.a.a.a("getAccessToken: $json")
        presenter.getAccessToken(json)
    }

    fun setData(json: String) {
        l.a.a.a("setData: $json")
        presenter.setData(json)
    }

    fun getData(json: String) {
        l.a.a.a("getData: $json")
        presenter.getData(json)
    }

    fun clearData(json: String) {
        l.a.a.a("clearData: $json")
        presenter.clearData(json)
    }

    fun clearDataAll(json: String) {
        l.a.a.a("clearData: $json")
        presenter.clearDataAll(json)
    }

    fun navigateTo(json: String) {
        l.a.a.a("navigateTo: $json")
        presenter.navigateTo(json)
    }

    fun navigateBack(json: String) {
        l.a.a.a("navigateBack: $json")
        presenter.navigateBack(json)
    }

    fun openUrl(json: String) {
        l.a.a.a("openUrl: $json")
        presenter.openUrl(json)
    }

    fun openMap(json: String) {
        l.a.a.a("openMap: $json")
        presenter.openMap(json)
    }

    fun showLoading(json: String) {
        l.a.a.a("showLoading: $json")
        presenter.showLoading(json)
    }

    fun hideLoading(json: String) {
        l.a.a.a("hideLoading: $json")
        presenter.hideLoading(json)
    }

    fun getSystemInfo(json: String) {
        l.a.a.a("getSystemInfo: $json")
        presenter.getSystemInfo(json)
    }

    fun checkSession(json: String) {
        l.a.a.a("checkSession: $json")
        presenter.checkSession(json)
    }

    fun mountComponent(json: String) {
        l.a.a.a("mountComponent: $json")
        presenter.mountComponent(json)
    }

    fun updateComponent(json: String) {
        l.a.a.a("updateComponent: $json")
        presenter.updateComponent(json)
    }

    fun destroyComponent(json: String) {
        l.a.a.a("destroyComponent: $json")
        presenter.destroyComponent(json)
    }

    fun mapAddMarkers(json: String) {
        l.a.a.a("addMarkers: $json")
        presenter.addMarkers(json)
    }

    fun mapRemoveMarkers(json: String) {
        l.a.a.a("removeMarkers: $json")
        presenter.removeMarkers(json)
    }

    fun mapGetCurrentLocation(json: String) {
        l.a.a.a("getCurrentLocation: $json")
        presenter.getCurrentLocation(json)
    }

    fun mapMoveToCurrentLocation(json: String) {
        l.a.a.a("moveToCurrentLocation: $json")
        presenter.moveToCurrentLocation(json)
    }

    fun mapGetBoundingBox(json: String) {
        l.a.a.a("getBoundingBox: $json")
        presenter.getBoundingBox(json)
    }

    fun mapUpdateZLevel(json: String) {
        l.a.a.a("updateZLevel: $json")
        presenter.updateZLevel(json)
    }

    fun mapSelectMarker(json: String) {
        l.a.a.a("selectMarker: $json")
        presenter.selectMarker(json)
    }
}
