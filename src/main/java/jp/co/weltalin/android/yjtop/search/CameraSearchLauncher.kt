package jp.co.weltalin.android.yjtop.search

import android.content.Context
import android.content.Intent

/**
 * Opens the camera search (`camerasearch/CameraSearchActivity`, addressed by name: it is not in the
 * build yet) with where it was opened from (`fr`).
 */
object CameraSearchLauncher {

    @JvmStatic
    fun start(context: Context?, fr: String) {
        context ?: return
        context.startActivity(Intent().setClassName(context, CAMERA_SEARCH).putExtra("fr", fr))
    }

    private const val CAMERA_SEARCH = "jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity"
}
