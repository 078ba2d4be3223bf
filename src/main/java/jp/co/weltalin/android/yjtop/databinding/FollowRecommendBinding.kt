/*
 * Inflates follow_recommend and exposes its toolbar, list, message text and loading view, each
 * found once, in declaration order, by the constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout follow_recommend, written by hand. */
class FollowRecommendBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The toolbar is typed as the AppCompat Toolbar.
     */
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val messageView: TextView = rootView.findViewById(R.id.message_view)
    val loadingView: View = rootView.findViewById(R.id.loading_view)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * No parent is passed, so the root's layout_ attributes are dropped and the caller
         * attaches the view.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FollowRecommendBinding = FollowRecommendBinding(inflater.inflate(R.layout.follow_recommend, null, false))
    }
}
