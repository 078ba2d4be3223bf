package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout middle_dislike (the half-width row left for a disliked item), written by hand; its holder looks its views up itself. */
class MiddleDislikeBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MiddleDislikeBinding =
            MiddleDislikeBinding(inflater.inflate(R.layout.middle_dislike, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
