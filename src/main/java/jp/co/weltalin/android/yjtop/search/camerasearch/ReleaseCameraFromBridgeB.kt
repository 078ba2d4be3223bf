/*
 * A second suspend extension that likewise only delegates to releaseCamera.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

internal suspend fun CameraSearchFragment.releaseCameraFromSecondBridge() {
    releaseCamera()
}
