package jp.co.weltalin.yconnect.data.storage

/** FIDO use of an account: when it last failed and when registration was last promoted (seconds). */
object FidoLogList {
    data class FidoLog(var lastFailureTime: Long, var lastPromotionTime: Long) {
        override fun toString(): String = "$lastFailureTime,$lastPromotionTime"

        companion object {
            fun fromString(value: String): FidoLog? = value.split(',').takeIf { it.size == 2 }
                ?.let { (f, p) -> FidoLog(f.toLongOrNull() ?: 0L, p.toLongOrNull() ?: 0L) }
        }
    }
}
