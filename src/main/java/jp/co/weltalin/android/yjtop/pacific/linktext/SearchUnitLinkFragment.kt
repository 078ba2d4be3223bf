/*
 * Shows a strip of related-search links inside a parent fragment, driven by a view model created
 * from that parent. Four flows from that view model are each collected only while the view is
 * resumed. Link updates rebuild the link container and log an impression for each link. Show and
 * dismiss events animate the text view through SearchUnitViewHelper and keep the view model's
 * visibility flag in step. Clicks send the word's title to either InstantSearchController or the
 * instant-search view model, then log the click, using settings from a LinkTextHost activity.
 */
package jp.co.weltalin.android.yjtop.pacific.linktext

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import databinding.SearchUnitLinkBinding
import databinding.SearchUnitLinkItemBinding
import host.LinkTextHost
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.RelatedSearchItemList
import jp.co.weltalin.android.yjtop.pacific.instantsearch.InstantSearchController
import jp.co.weltalin.android.yjtop.pacific.view.SearchUnitViewHelper
import jp.co.weltalin.android.yjtop.search.newinstantsearch.InstantSearchDesignPattern
import jp.co.weltalin.android.yjtop.search.newinstantsearch.NewInstantSearchViewModel
import jp.co.weltalin.android.yjtop.search.newinstantsearch.NewInstantSearchViewModelFactory
import kotlinx.coroutines.launch

class SearchUnitLinkFragment : Fragment(R.layout.search_unit_link) {
    private val viewModelFactory = SearchUnitLinkViewModelFactory()
    /**
     * Lazy, so parentFragment is read on first use rather than at construction, when the fragment
     * is not yet attached to a parent.
     */
    private val viewModel: SearchUnitLinkViewModel by lazy {
        viewModelFactory.create(parentFragment)
    }

    private val impressionTracker = viewModelFactory.createImpressionTracker()

    /**
     * Lazy because requireActivity throws until the fragment is attached to an activity.
     */
    private val instantSearchViewModel: NewInstantSearchViewModel by lazy {
        NewInstantSearchViewModelFactory().create(requireActivity())
    }

    lateinit var binding: SearchUnitLinkBinding
    lateinit var instantSearch: InstantSearchController

    /**
     * Only the index is bound to each item; the item reads its data from the shared view model by
     * position, so an empty word list yields no views.
     */
    fun createLinkViews(layoutInflater: LayoutInflater, list: RelatedSearchItemList): List<View> =
        list.searchWord.mapIndexed { index, _ ->
            SearchUnitLinkItemBinding.inflate(layoutInflater).also {
                it.viewModel = viewModel
                it.lifecycleOwner = this
                it.position = index
            }.root
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the activity is not a LinkTextHost, the tracker keeps whatever settings it already
        // had.
        if (context is LinkTextHost) {
            impressionTracker.settings = context.linkTextSettings
        }
    }

    override fun onStop() {
        super.onStop()

        // Clears visibility on every stop, not only when a dismiss animation ends through
        // DismissCallback.
        viewModel.setVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(SearchUnitLinkBinding.bind(view)) {
            viewModel = this@SearchUnitLinkFragment.viewModel
            lifecycleOwner = this@SearchUnitLinkFragment

            binding = this
        }

        instantSearch = InstantSearchController(requireActivity())
        // The application context is captured once and reused by the show and dismiss helper calls
        // below.
        val ctx = requireActivity().applicationContext
        val layoutInflater = requireActivity().layoutInflater

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.linkViewsUpdated
                    .collect { _ ->
                        val relatedSearchItemList = viewModel.state.value.relatedSearchItemList
                        // The emitted value is ignored and the list is re-read from current state;
                        // clearing first stops repeated updates from stacking duplicate links.
                        binding.linkContainer.removeAllViews()

                        this@SearchUnitLinkFragment.createLinkViews(layoutInflater, relatedSearchItemList)
                            .forEachIndexed { index, view ->
                                binding.linkContainer.addView(view)

                                // log positions are 1-based
                                impressionTracker.logImpression(impressionTracker.settings.impression[index + 1], view)
                                impressionTracker.markImpressed(impressionTracker.settings.impression[index + 1])
                            }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.showLinkText
                    .collect {
                        // Visibility is set before the show animation starts, whereas dismissal
                        // clears it only in the callback after the helper finishes.
                        viewModel.setVisible(true)
                        SearchUnitViewHelper.show(
                            ctx,
                            binding.linkTextView,
                            binding.linkTextContainer,
                            null
                        )
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.dismissLinkText
                    .collect {
                        SearchUnitViewHelper.dismiss(
                            ctx,
                            binding.linkTextView,
                            binding.linkTextContainer,
                            DismissCallback(this@SearchUnitLinkFragment)
                        )
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.searchWordClicks
                    .collect { (position, impressionId) ->
                        val title: String = viewModel.state.value.relatedSearchItemList.searchWord[position].title

                        // The legacy design pattern searches directly through the controller;
                        // every other pattern hands the click to the instant-search view model.
                        if (instantSearchViewModel.state.value.designPattern == InstantSearchDesignPattern.LEGACY) {
                            instantSearch.search(title, impressionId)
                        } else {
                            instantSearchViewModel.onSearchUnitLinkClick(title, impressionId)
                        }

                        // The click is logged after the search starts, with the same 1-based shift
                        // as impressions: position 2 logs click[3].
                        impressionTracker.logClick(impressionTracker.settings.click[position + 1])
                    }
            }
        }
    }

    /**
     * Holds the fragment so the helper's dismissal callback can clear the view model's visibility
     * once the link text is gone.
     */
    private class DismissCallback(
        private val fragment: SearchUnitLinkFragment
    ) : SearchUnitViewHelper.Callback {
        override fun onDismiss() {
            fragment.viewModel.setVisible(false)
        }
    }
}
