/*
 * Inflates one push list row and resolves its icon, title, subtitle, time and divider at
 * construction, so the list code fills rows through typed fields.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout push_list_item, written by hand. */
class PushListItemBinding private constructor(private val rootView: View) : ViewBinding {

    val icon: ImageView = rootView.findViewById(R.id.icon)
    val title: TextView = rootView.findViewById(R.id.title)
    val subtitle: TextView = rootView.findViewById(R.id.subtitle)
    val time: TextView = rootView.findViewById(R.id.time)
    /**
     * The divider is a plain View, so only generic View members such as visibility are reachable
     * without a cast.
     */
    val divider: View = rootView.findViewById(R.id.divider)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PushListItemBinding =
            PushListItemBinding(inflater.inflate(R.layout.push_list_item, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
