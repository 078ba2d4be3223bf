/*
 * Holds an identifier and two URL strings as an immutable value.
 */
package jp.co.weltalin.android.minp.bridge.model.entity

data class PackageEntity(
    val id: String,
    val url: String,
    val baseUrl: String
)
