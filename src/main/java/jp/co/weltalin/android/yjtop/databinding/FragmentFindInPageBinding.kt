/*
 * Exposes the find bar of fragment_find_in_page: its input, overlay text, result counter views and
 * three image buttons. inflate builds the tree and passes it to bind, so both paths share one
 * constructor, which resolves every view once.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_find_in_page (the browser's find bar), written by hand. */
class FragmentFindInPageBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Typed as EditText, so the layout must use that class or a subclass here.
     */
    val findEditText: EditText = rootView.findViewById(R.id.find_edit_text)
    val findOverlayText: TextView = rootView.findViewById(R.id.find_overlay_text)
    val findResultContainer: View = rootView.findViewById(R.id.find_result_container)
    /**
     * The current-number and matches texts are separate views inside the result container.
     */
    val findCurrentNumber: TextView = rootView.findViewById(R.id.find_current_number)
    val findMatches: TextView = rootView.findViewById(R.id.find_matches)
    val findPreviousButton: ImageButton = rootView.findViewById(R.id.find_previous_button)
    val findNextButton: ImageButton = rootView.findViewById(R.id.find_next_button)
    val findCloseButton: ImageButton = rootView.findViewById(R.id.find_close_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Wraps an existing tree; the view must hold all eight ids.
         */
        @JvmStatic
        fun bind(view: View): FragmentFindInPageBinding = FragmentFindInPageBinding(view)

        /**
         * Inflates against the parent for layout params, adds the view only if attachToParent is
         * true and the parent is not null, then delegates to bind.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFindInPageBinding =
            bind(inflater.inflate(R.layout.fragment_find_in_page, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
