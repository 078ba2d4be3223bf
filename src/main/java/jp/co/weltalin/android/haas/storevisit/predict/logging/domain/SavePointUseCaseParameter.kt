package jp.co.weltalin.android.haas.storevisit.predict.logging.domain

/**
 * Holds the nullable access token that SavePointUseCase passes to the Myspot lookup.
 */
internal data class SavePointUseCaseParameter(
    val accessToken: String?
)
