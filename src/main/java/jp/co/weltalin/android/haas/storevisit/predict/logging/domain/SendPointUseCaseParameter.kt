package jp.co.weltalin.android.haas.storevisit.predict.logging.domain

/**
 * Wraps a map of string options as a single immutable parameter value.
 */
internal data class SendPointUseCaseParameter(
    val option: Map<String, String>
)
