/*
 * Holds the alert settings for an area check, where AlertConfig is a hand-written Parcelable data
 * class. Its writer and AlertConfigCreator must agree on the field order title, message,
 * keepDialog as 1 or 0, then url.
 */
package jp.co.weltalin.android.yrequiredcondition.config

import android.os.Parcel
import android.os.Parcelable

/**
 * 有効化エリア判定の設定を行うクラス
 */
class AvailableAreaCheckConfiguration(
    alertConfig: AlertConfig
) {
    data class AlertConfig @JvmOverloads constructor(
        val title: String?,
        val message: String?,
        val keepDialog: Boolean = false,
        val url: String? = "https://privacy.example/areacheck/error.html"
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeString(message)
            out.writeInt(if (keepDialog) 1 else 0)
            out.writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AlertConfig> = AlertConfigCreator()
        }

        class AlertConfigCreator : Parcelable.Creator<AlertConfig> {
            override fun createFromParcel(parcel: Parcel): AlertConfig {
                return AlertConfig(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<AlertConfig?> = arrayOfNulls(size)
        }
    }

    companion object {
    }
}
