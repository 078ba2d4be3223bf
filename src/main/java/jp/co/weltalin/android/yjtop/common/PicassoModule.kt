package jp.co.weltalin.android.yjtop.common

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Target

/** Loads a list item's image. */
interface PicassoModule {
    /** Loads the next images with the light theme's placeholder whatever the app's theme. */
    fun setForceLight(forceLight: Boolean)

    /** A null address clears the view. */
    fun loadImage(url: String?, imageView: ImageView)

    /** Loads into [target] (which Picasso holds weakly); a null address gives the target only its placeholder. */
    fun loadIntoTarget(context: Context, url: String?, target: Target)
}
