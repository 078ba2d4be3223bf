/*
 * An exception that wraps a FidoPromotionError and takes that error's msg as its message.
 */
package jp.co.weltalin.yconnect.sso.fido

data class FidoPromotionException(
    val error: FidoPromotionError
) : Exception(error.msg)
