package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter.ValueEnum
import android.os.Parcel
import android.os.Parcelable

/**
 * 同意分類区分 ENUM
 *
 */
enum class AgreementType: Parcelable, ValueEnum {
    /** 任意同意 */
    OPTIONAL,
    /** 包括同意 */
    REQUIRED,
    /** 必須同意 */
    STRICTLY_REQUIRED;

    /**
     * Parcel へ値を書き込むメソッドです
     *
     * @param out 値の書き込み先
     * @param flags 追加のフラグ
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes the constant name rather than toValue(), so createFromParcel can restore it with
        // valueOf.
        out.writeString(name)
    }

    /** 常に 0 を返却します */
    override fun describeContents(): Int = 0

    /**
     * 文字列の変換を行うメソッドです
     * @return 小文字に変換し _ を - に変換したものを返却します
     */
    override fun toValue(): String = name.lowercase().replace("_", "-")

    /** Parcel からデータを作成する companion object を定義 */
    companion object {
        /** Parcel からデータを作成する Creator */
        @JvmField
        val CREATOR: Parcelable.Creator<AgreementType> = Creator()
    }

    /** Parcelをまたいだ ENUM入出力を行う class です */
    class Creator : Parcelable.Creator<AgreementType> {
        /** Parcel から読み込んだ名前から ENUM 値を再生成します */
        override fun createFromParcel(parcel: Parcel): AgreementType {
            // A null string makes !! throw NullPointerException, and a name with no matching
            // constant makes valueOf throw IllegalArgumentException.
            return AgreementType.valueOf(parcel.readString()!!)
        }

        /** ENUM の配列を作成します */
        override fun newArray(size: Int): Array<AgreementType?> {
            return arrayOfNulls(size)
        }
    }
}
