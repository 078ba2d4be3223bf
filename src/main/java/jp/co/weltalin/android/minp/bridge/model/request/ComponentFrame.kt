/*
 * Float rectangle with an x and y position plus a width and height.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class ComponentFrame(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
)
