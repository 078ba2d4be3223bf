/*
 * Inflates the dislike dialog, whose root must be a LinearLayout, and resolves its positive and
 * negative text views at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout layout_dislike_dialog, written by hand. */
class LayoutDislikeDialogBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val positive: TextView = rootView.findViewById(R.id.positive)

    val negative: TextView = rootView.findViewById(R.id.negative)

    /**
     * This returns LinearLayout rather than View, so callers get the narrower type without a cast.
     * Kotlin allows a narrower return type in an override.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutDislikeDialogBinding {
            val root = inflater.inflate(R.layout.layout_dislike_dialog, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return LayoutDislikeDialogBinding(root)
        }
    }
}
