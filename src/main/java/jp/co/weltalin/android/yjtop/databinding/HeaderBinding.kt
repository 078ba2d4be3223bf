/*
 * Inflates the search header layout and resolves its thirteen views once, when the binding is
 * built, so the header code reads them as typed fields. The root is always inflated against the
 * given parent to get layout params. It is attached to that parent only when asked, and getRoot
 * returns the root itself.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.WindowNumView

/** View binding of layout header (the search header of `common/ui/BaseHeaderView`), written by hand. */
class HeaderBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Every lookup below runs in the constructor. A missing id, or a view of another class, makes
     * construction throw instead of leaving a field null.
     */
    val headerSearchBackground: View = rootView.findViewById(R.id.header_search_background)
    val headerSearchFrame: CardView = rootView.findViewById(R.id.header_search_frame)
    val headerSearchFrameBorder: View = rootView.findViewById(R.id.header_search_frame_border)
    val headerSearchIconBlock: View = rootView.findViewById(R.id.header_search_icon_block)
    val headerSearchBox: TextView = rootView.findViewById(R.id.header_search_box)
    val searchHeaderEditText: EditText = rootView.findViewById(R.id.search_header_edit_text)
    val headerSearchBoxMic: ImageView = rootView.findViewById(R.id.header_search_box_mic)
    val headerSearchBoxCamera: ImageView = rootView.findViewById(R.id.header_search_box_camera)
    val searchHeaderDeleteButton: ImageView = rootView.findViewById(R.id.search_header_delete_button)
    val browserReloadButton: ImageView = rootView.findViewById(R.id.browser_reload_button)
    val searchButtonGroup: View = rootView.findViewById(R.id.search_button_group)
    val headerSearchButton: View = rootView.findViewById(R.id.header_search_button)
    val headerIconWindowContainer: WindowNumView = rootView.findViewById(R.id.header_icon_window_container)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): HeaderBinding {
            // Passing false and then adding the view separately still gives the root the parent's
            // layout params, while the caller decides whether to attach it.
            val root = inflater.inflate(R.layout.header, parent, false)
            if (attachToParent) parent.addView(root)
            return HeaderBinding(root)
        }
    }
}
