/*
 * Carries a temporary reference number with its signature and certificate, all non-null strings.
 */
package jp.co.weltalin.android.yjtop.network.api.consts

data class OnlineAppSignBody(
    val temporaryReferenceNumber: String,
    val signature: String,
    val certificate: String
)
