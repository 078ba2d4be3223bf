/*
 * Binds one comic_content item: its image and a title typed as the stream module's
 * VisitedTextView, both found once when bind wraps the view.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.R

/** View binding of layout comic_content (one comic of the comic row), written by hand. */
class ComicContentBinding private constructor(private val rootView: View) : ViewBinding {

    val comicContentImage: ImageView = rootView.findViewById(R.id.comic_content_image)
    /**
     * The layout must use VisitedTextView under this id for the typed assignment to hold.
     */
    val comicContentTitle: VisitedTextView = rootView.findViewById(R.id.comic_content_title)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Wraps an existing item view, such as one a list adapter already inflated.
         */
        @JvmStatic
        fun bind(view: View): ComicContentBinding = ComicContentBinding(view)
    }
}
