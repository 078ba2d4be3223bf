package jp.co.weltalin.android.haas.location.domain

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasQ
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasUserBasicInfoStatusType

/**
 * ユーザーの基本情報イベントを送信するUseCase
 */
internal class SendUserBasicInfoUseCase(
    private val context: Context,
    private val state: HaasSdkHaasState
) : UseCase<Unit, Unit>() {

    companion object {
        private const val TAG = "SendUserBasicInfoUseCase"

        // イベント
        private const val EVENT_NAME_DAILY_STATUS = "haas_daily_status_android"

        // key
        private const val KEY_SDK_VERSION = "lsdkv" // SDKバージョン

        /**
         * These short strings are the field names in the sent event, so renaming one changes the
         * payload keys.
         */
        private const val KEY_PERMISSION_COARSE_LOCATION = "cors_loc" // 大まかな位置情報の権限取得状況
        private const val KEY_PERMISSION_FINE_LOCATION = "fine_loc" // 正確な位置情報の権限取得状況
        private const val KEY_PERMISSION_BACKGROUND_LOCATION = "bkg_loc" // バックグラウンド位置情報の権限取得状況
        private const val KEY_GPS_ENABLE = "gps_enb" // GPS有効状態
        private const val KEY_NETWORK_ENABLE = "net_enb" // 通信有効状態

        // value
        private const val VALUE_ENABLE = "1" // 有効
        private const val VALUE_DISABLE = "0" // 無効
        /**
         * Sent for background location when hasQ() is false, so the value is unknown rather than
         * denied.
         */
        private const val VALUE_NOT_DEFINED = "-1" // 定義されていない値
    }

    /**
     * EventCompleted follows only a normal return from sendEvent. An exception during collection
     * or logging skips it.
     */
    override suspend fun execute(parameter: Unit) {
        SdkLog.debug(TAG, "execute")
        // UseCase の開始
        state.changeStatus(HaasUserBasicInfoStatusType.EventStarted)
        // デバイスの情報を集める
        val deviceStatus = getDeviceStatus()
        // イベント送信
        sendEvent(deviceStatus)
        // UseCase の完了
        state.changeStatus(HaasUserBasicInfoStatusType.EventCompleted)
    }

    private fun getDeviceStatus(): DeviceStatus {
        // If no LocationManager is returned, GPS and network are both reported as "0", not as
        // unknown.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        return DeviceStatus(
            // 粗い位置情報権限の有効状態
            permissionCoarseLocation = isPermissionEnable(Manifest.permission.ACCESS_COARSE_LOCATION),
            // 正確な位置情報の権限有効状態
            permissionFineLocation = isPermissionEnable(Manifest.permission.ACCESS_FINE_LOCATION),
            // バックグラウンドの位置情報権限の有効状態
            permissionBackgroundLocation = if (hasQ()) isPermissionEnable(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else VALUE_NOT_DEFINED,
            // GPS の有効状態
            gpsEnable = if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) VALUE_ENABLE else VALUE_DISABLE,
            // 通信状態の有効状態
            networkEnable = if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) VALUE_ENABLE else VALUE_DISABLE,
        )
    }

    /**
     * Any result other than PERMISSION_GRANTED is reported as "0".
     */
    private fun isPermissionEnable(permission: String): String {
        return if (ContextCompat.checkSelfPermission(
                context, permission
            ) == PackageManager.PERMISSION_GRANTED
        ) VALUE_ENABLE else VALUE_DISABLE
    }

    /**
     * Holds the encoded values "1", "0" or "-1", not booleans.
     */
    data class DeviceStatus(
        val permissionCoarseLocation: String, // 粗い位置情報権限の有効状態
        val permissionFineLocation: String, // 正確な位置情報の権限有効状態
        val permissionBackgroundLocation: String, // バックグラウンドの位置情報権限の有効状態
        val gpsEnable: String, // gpsの有効状態
        val networkEnable: String // 通信状態の有効状態
    )

    private suspend fun sendEvent(deviceStatus: DeviceStatus) {
        /**
         * Example payload: cors_loc=1, fine_loc=1, bkg_loc=-1, gps_enb=1, net_enb=0, lsdkv=2.1.1.
         */
        val params: HashMap<String, String> = hashMapOf(
            KEY_PERMISSION_COARSE_LOCATION to deviceStatus.permissionCoarseLocation,
            KEY_PERMISSION_FINE_LOCATION to deviceStatus.permissionFineLocation,
            KEY_PERMISSION_BACKGROUND_LOCATION to deviceStatus.permissionBackgroundLocation,
            KEY_GPS_ENABLE to deviceStatus.gpsEnable,
            KEY_NETWORK_ENABLE to deviceStatus.networkEnable,
            KEY_SDK_VERSION to "2.1.1"
        )
        LoggerEvent(context).doLogEventHAAS(EVENT_NAME_DAILY_STATUS, params)
    }
}
