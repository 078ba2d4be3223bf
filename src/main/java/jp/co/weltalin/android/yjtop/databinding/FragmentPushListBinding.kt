/*
 * Binds the push list screen: a swipe-to-refresh wrapper, a content frame holding the list, and
 * loading, empty and error views, all resolved once by id. bind does not inflate or attach
 * anything.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.ErrorView

/** View binding of layout fragment_push_list, written by hand. */
class FragmentPushListBinding private constructor(private val rootView: View) : ViewBinding {

    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh)
    val listContent: FrameLayout = rootView.findViewById(R.id.list_content)
    val pushListRecycler: RecyclerView = rootView.findViewById(R.id.push_list_recycler)
    /**
     * The layout's loading_view must be a ProgressBar, not just any View, or the lookup's cast
     * fails.
     */
    val loadingView: ProgressBar = rootView.findViewById(R.id.loading_view)
    val emptyView: TextView = rootView.findViewById(R.id.empty_view)
    /**
     * ErrorView is the app's own class, and the cast to it is checked when the binding is built.
     */
    val errorView: ErrorView = rootView.findViewById(R.id.error_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentPushListBinding = FragmentPushListBinding(view)
    }
}
