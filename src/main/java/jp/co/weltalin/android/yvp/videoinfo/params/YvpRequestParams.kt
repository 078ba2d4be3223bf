/*
 * Holds the parameters for a video-info request and turns part of them into a string map.
 * createParams passes appId and domain through as given, adds a fixed device value, and picks
 * device_type from isTablet. contentId and isDebug are not put in the map.
 */
package jp.co.weltalin.android.yvp.videoinfo.params

import androidx.annotation.VisibleForTesting
import java.io.Serializable

/**
 * リクエストパラメータを保持するクラスです。
 *
 * @property contentId 必須のパラメータです。
 * @property appId アプリケーションIDです。
 * @property domain ドメインです。
 * @property isTablet タブレットからのリクエストの場合は true、そうでない場合は false。
 * @property isDebug デバッグモードの場合は true、そうでない場合は false。
 */
public open class YvpRequestParams(
    @VisibleForTesting public val contentId: String,
    @VisibleForTesting public val appId: String,
    @VisibleForTesting public val domain: String,
    @VisibleForTesting public val isTablet: Boolean,
    @VisibleForTesting public val isDebug: Boolean = false
) : Serializable {
    public companion object {
        /**
         * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
         * stays compatible.
         */
        private const val serialVersionUID = -6955426436011293363L
        internal const val DEVICE_SMP: String = "smp"
    }

    internal enum class DeviceType(val rawValue: String) {
        /**
         * スマートフォン用
         */
        TYPE_SMP("2212"),
        /**
         * タブレット用
         */
        TYPE_TABLET("2222")
    }

    /**
     * リクエストパラメータをmapに変換します。
     */
    internal fun createParams(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["appid"] = appId
        map["domain"] = domain
        map["device"] = DEVICE_SMP
        // When isTablet is true this gives "2222"; otherwise it gives "2212".
        map["device_type"] = if (isTablet) DeviceType.TYPE_TABLET.rawValue else DeviceType.TYPE_SMP.rawValue
        return map
    }
}
