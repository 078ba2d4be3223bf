/*
 * Holds an address that Gson can read under either listed field name, that is Java-serializable,
 * and that equals another address whenever their government codes match.
 */
package jp.co.weltalin.android.yjtop.domain.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Address @JvmOverloads constructor(
    @SerializedName(value = "autonomy", alternate = ["mAutonomyName"])
    private val autonomy: String,

    @SerializedName(value = "addressLine", alternate = ["mAddressLine"])
    val addressLine: String,

    @SerializedName(value = "governmentCode", alternate = ["mGovernmentCode"])
    val governmentCode: String,

    @SerializedName(value = "isChildEnabled", alternate = ["mChildEnabled"])
    val isChildEnabled: Boolean = false
) : Serializable {

    /**
     * Returns autonomy when it is not empty; otherwise returns addressLine instead.
     */
    val autonomyName: String
        get() = if (autonomy.isNotEmpty()) autonomy else addressLine

    companion object {
        val EMPTY = Address("", "", "")
    }

    /**
     * Names are ignored, so EMPTY equals any address whose government code is also empty.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Address) return false
        return governmentCode == other.governmentCode
    }

    override fun hashCode() = governmentCode.hashCode()
}
