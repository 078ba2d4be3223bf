package jp.co.weltalin.android.haas.location.domain

/**
 * serviceKey is passed to the repository as deviceId. accessToken may be null.
 */
data class SendLocationUseCaseParameter(
    val serviceKey: String,
    val accessToken: String?
)
