/*
 * Holds a nullable access token as the only parameter value.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.domain

data class PredictPolygonUseCaseParameter(
    val accessToken: String?
)
