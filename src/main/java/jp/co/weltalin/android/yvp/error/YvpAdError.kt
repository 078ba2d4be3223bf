/*
 * Carries an ad error's category, a numeric type and code, and a message, with equality, hashing
 * and string form written by hand. All four properties take part in equals and hashCode, so two
 * errors are equal only when every field matches. The category's own code is separate from the
 * code property.
 */
package jp.co.weltalin.android.yvp.error

class YvpAdError(
    val yvpAdErrorType: YvpAdErrorType,
    val type: Int,
    val code: Int,
    val message : String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YvpAdError) return false

        if (yvpAdErrorType != other.yvpAdErrorType) return false
        if (type != other.type) return false
        if (code != other.code) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with a multiplier of 31, over the same fields that equals compares,
        // so equal errors always get equal hashes.
        var result = yvpAdErrorType.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "YvpAdError(yvpAdErrorType=$yvpAdErrorType, type=$type, code=$code, message=$message)"
    }


    /**
     * Types of yvp ad error.
     */
    enum class YvpAdErrorType(val code: Int) {
        /** Ad error.*/
        AD_ERROR(16201)

    }
}
