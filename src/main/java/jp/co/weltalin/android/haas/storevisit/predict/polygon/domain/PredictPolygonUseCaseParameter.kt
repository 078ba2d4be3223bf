/*
 * Carries the optional access token for the polygon prediction use case.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.domain

internal data class PredictPolygonUseCaseParameter(val accessToken: String?) {
}
