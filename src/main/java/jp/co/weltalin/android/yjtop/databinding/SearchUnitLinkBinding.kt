/*
 * Wraps an inflated search_unit_link view and resolves its container, content and compose view. It
 * also stores a view model and a lifecycle owner that callers hand in through the two setters.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.search.unitlink.SearchUnitLinkViewModel

/** Binding of layout search_unit_link (the unit link words' panel), written by hand. */
class SearchUnitLinkBinding private constructor(private val rootView: View) : ViewBinding {

    val container: View = rootView.findViewById(R.id.container)
    val content: View = rootView.findViewById(R.id.content)
    val composeView: ComposeView = rootView.findViewById(R.id.compose_view)

    /**
     * This is null until setViewModel is called. Only the setter below can change it, and nothing
     * in this class reads it.
     */
    var viewModel: SearchUnitLinkViewModel? = null
        private set
    /**
     * This is null until setLifecycleOwner is called; the binding only stores it.
     */
    var lifecycleOwner: LifecycleOwner? = null
        private set

    fun setViewModel(viewModel: SearchUnitLinkViewModel) {
        this.viewModel = viewModel
    }

    fun setLifecycleOwner(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): SearchUnitLinkBinding = SearchUnitLinkBinding(view)
    }
}
