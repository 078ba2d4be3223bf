/*
 * Loads images through Picasso's shared instance, into an ImageView or a Target.
 */
package jp.co.weltalin.android.yjtop.common

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/** [PicassoModule] on Picasso's shared instance. */
class DefaultPicassoModule : PicassoModule {

    private var forceLight = false

    override fun setForceLight(forceLight: Boolean) {
        this.forceLight = forceLight
    }

    override fun loadImage(url: String?, imageView: ImageView) {
        // A null url cancels any pending load into this view and clears its image, so a reused
        // view does not keep showing an earlier picture.
        if (url == null) {
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
            return
        }
        Picasso.get().load(url).into(imageView)
    }

    override fun loadIntoTarget(context: Context, url: String?, target: Target) {
        Picasso.get().load(url).into(target)
    }
}
