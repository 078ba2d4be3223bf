package jp.co.weltalin.android.yjtop.search

import android.content.Context
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity

/**
 * Opens the camera search (`camerasearch/CameraSearchActivity`) with where it was opened from (`fr`).
 */
object CameraSearchLauncher {

    @JvmStatic
    fun start(context: Context?, fr: String) = CameraSearchActivity.start(context, fr)
}
