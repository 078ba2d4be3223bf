/*
 * Lists the three display modes of the camera search screen.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

enum class CameraSearchDisplayMode {
    SHOOTING,
    RESULT,
    TRANSITION
}
