/*
 * Holds the agreement version, the cache duration in seconds, the agreement type and the get and
 * put timeouts.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

internal data class CurrentConfig(
    val agreementVersion: Int,
    val cacheDurationSec: Int,
    val agreementType: AgreementType,
    val getPpaTimeout: Long,
    val putPpaTimeout: Long,
)
