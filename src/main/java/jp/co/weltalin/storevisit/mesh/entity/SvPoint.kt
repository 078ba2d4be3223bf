/*
 * Immutable latitude and longitude pair with value-based equality.
 */
package jp.co.weltalin.storevisit.mesh.entity

data class SvPoint(val lat: Double, val lon: Double)
