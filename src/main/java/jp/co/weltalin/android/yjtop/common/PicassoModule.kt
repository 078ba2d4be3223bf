package jp.co.weltalin.android.yjtop.common

import android.widget.ImageView

/** Loads a list item's image. */
interface PicassoModule {
    /** Loads the next images with the light theme's placeholder whatever the app's theme. */
    fun setForceLight(forceLight: Boolean)

    /** A null address clears the view. */
    fun loadImage(url: String?, imageView: ImageView)
}
