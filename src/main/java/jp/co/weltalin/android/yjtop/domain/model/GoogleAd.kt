package jp.co.weltalin.android.yjtop.domain.model

import com.google.android.gms.ads.nativead.NativeAd
import java.io.Serializable

/**
 * The answer of one Google ad unit: the native ad it loaded, or none ([isError]); [position] is the
 * ad's place among the units of a slot.
 */
class GoogleAd(val adUnitId: String, @Transient val nativeAd: NativeAd?) : Serializable {

    var position: Int = 0

    fun isError(): Boolean = nativeAd == null
}
