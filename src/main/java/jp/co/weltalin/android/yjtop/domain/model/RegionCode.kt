/*
 * Checks a five-digit local government code and derives its two-digit prefecture code. The private
 * constructor makes create() the only way to build an instance, so every RegionCode has passed
 * these checks.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class RegionCode private constructor(val localGovernmentCode: String, val prefectureCode: String) {

    companion object {
        private const val MAX_CODE_LENGTH = 5

        @JvmStatic
        fun create(localGovernmentCode: String): RegionCode {
            when {
                // An empty code is accepted and gives an empty prefecture code instead of an
                // error.
                localGovernmentCode.isEmpty() -> return RegionCode(localGovernmentCode, "")
                localGovernmentCode.length != MAX_CODE_LENGTH -> throw IllegalArgumentException("code length must be 5 : $localGovernmentCode")
                // Length is checked before content, so a code of the wrong length always reports
                // the length error even if it also has letters.
                localGovernmentCode.toIntOrNull() == null -> throw IllegalArgumentException("code must contain only numbers : $localGovernmentCode")
                else -> {
                    // The first two digits identify the prefecture
                    val prefectureCode = localGovernmentCode.substring(0, 2)
                    return RegionCode(localGovernmentCode, prefectureCode)
                }
            }
        }
    }

    /**
     * Read-only alias that returns localGovernmentCode unchanged.
     */
    val code: String
        get() = localGovernmentCode
}
