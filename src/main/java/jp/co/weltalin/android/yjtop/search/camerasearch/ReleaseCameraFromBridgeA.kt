/*
 * Suspend extension that only delegates to the fragment's releaseCamera.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

internal suspend fun CameraSearchFragment.releaseCameraFromBridge() {
    releaseCamera()
}
