/*
 * Maps integer area codes to area categories, and falls back to UNKNOWN for any value that matches
 * none.
 */
package jp.co.weltalin.android.yrequiredcondition.areachecker

/**
 * 対応エリアの区分を表現します。
 */
internal enum class AreaType(val value: Int) {

    /**
     * 対応エリア
     */
    AVAILABLE(0),

    /**
     * GDPR適用地域
     */
    GDPR(1),

    /**
     * 不明
     */
    UNKNOWN(-1);

    companion object {
        /**
         * 値から[AreaType]のインスタンスを返します。
         * @return 値に対応する[AreaType]のインスタンス。なければ[UNKNOWN]。
         */
        fun fromValue(x: Int): AreaType {
            // Linear scan over all constants that returns the first match; for example, 1 yields
            // GDPR and 5 yields UNKNOWN.
            values().forEach {
                if (it.value == x) {
                    return it
                }
            }
            return UNKNOWN
        }
    }

}
