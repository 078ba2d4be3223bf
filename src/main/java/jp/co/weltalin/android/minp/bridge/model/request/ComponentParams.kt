/*
 * Component options with a single image string, which may be null.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class ComponentParams(
    val image: String?,
)
