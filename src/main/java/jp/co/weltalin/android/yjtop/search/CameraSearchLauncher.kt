package jp.co.weltalin.android.yjtop.search

import android.content.Context
import android.content.Intent

/**
 * Opens the camera search (`camerasearch/CameraSearchActivity`, addressed by name: it is not in the
 * build yet, so the button does nothing until it is) with where it was opened from (`fr`).
 */
object CameraSearchLauncher {

    @JvmStatic
    fun start(context: Context?, fr: String) {
        context ?: return
        val intent = Intent().setClassName(context, CAMERA_SEARCH).putExtra("fr", fr)
        // Until the camera screen is in the app, the button does nothing rather than fail.
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }

    private const val CAMERA_SEARCH = "jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity"
}
