/*
 * Starts the camera with a new preview use case built from context.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.content.Context

internal suspend fun CameraSearchFragment.startCameraOnResume(context: Context) {
    startCamera(createPreviewUseCase(context))
}
