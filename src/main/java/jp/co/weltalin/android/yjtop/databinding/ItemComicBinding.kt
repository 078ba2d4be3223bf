/*
 * Inflates the comic row and resolves its divider, title and contents group at construction,
 * exposing them as typed fields.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout item_comic (the extension tab's comic row), written by hand. */
class ItemComicBinding private constructor(private val rootView: View) : ViewBinding {

    val divider: View = rootView.findViewById(R.id.divider)
    val comicTitle: TextView = rootView.findViewById(R.id.comic_title)
    /**
     * This is held as a ViewGroup, so any ViewGroup class under this id works. A plain View under
     * this id makes construction fail.
     */
    val comicContentsLayout: ViewGroup = rootView.findViewById(R.id.comic_contents_layout)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemComicBinding =
            ItemComicBinding(inflater.inflate(R.layout.item_comic, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
