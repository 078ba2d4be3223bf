/*
 * Inflates one notice item and resolves its seven views at construction, exposing them as typed
 * fields for the code that fills the item.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout home_notice_item, written by hand. */
class HomeNoticeItemBinding private constructor(private val rootView: View) : ViewBinding {

    val image: ImageView = rootView.findViewById(R.id.image)
    val singleImage: ImageView = rootView.findViewById(R.id.single_image)
    val label: TextView = rootView.findViewById(R.id.label)
    val message: TextView = rootView.findViewById(R.id.message)
    val singleMessage: TextView = rootView.findViewById(R.id.single_message)
    val subMessage: TextView = rootView.findViewById(R.id.sub_message)
    val link: TextView = rootView.findViewById(R.id.link)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HomeNoticeItemBinding =
            HomeNoticeItemBinding(inflater.inflate(R.layout.home_notice_item, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
