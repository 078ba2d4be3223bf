package jp.co.weltalin.android.haas.storevisit.logging.domain

/**
 * accessToken may be null; nothing here requires it to be present.
 */
internal data class SavePointUseCaseParameter(
    val accessToken: String?
)
