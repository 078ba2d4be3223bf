package jp.co.weltalin.android.yjtop.network.api.model

/**
 * Unchecked exception whose optional message and cause pass straight to RuntimeException.
 */
class BffNoEntityException(
    message: String? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause)
