package jp.co.weltalin.android.haas.storevisit.logging.domain

/**
 * String pairs of the same shape as the option map that toTrackingDataEntity sends.
 */
internal data class SendPointUseCaseParameter(
    val option: Map<String, String>
)
