/*
 * Hosts a Compose word list inside a view-based fragment layout and connects it to
 * SearchUnitLinkViewModel, which supplies the UI state and three event flows. A show event makes
 * the panel visible through PacificViewHelper and logs one view entry per word. A close event
 * hides the panel and clears the visible flag once the close finishes. An item click starts a
 * search in the bottom-sheet view model and logs a click. Each flow is collected only while the
 * view is resumed, and one service logger serves both the Compose screen and the log calls.
 */
package jp.co.weltalin.android.yjtop.search.unitlink

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.pacific.view.PacificViewHelper
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetViewModel
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetViewModelFactory
import jp.co.weltalin.android.yjtop.search.unitlink.compose.SearchUnitLinkScreen
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.linktext.LinkTextScreenModule
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.databinding.SearchUnitLinkBinding
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.LinkTextHost

internal class SearchUnitLinkFragment : Fragment(R.layout.search_unit_link) {
    private val viewModelFactory = SearchUnitLinkViewModelFactory()
    /**
     * Built on first use with whatever activity the fragment is attached to at that moment; the
     * first use comes from onViewCreated or onStop.
     */
    private val viewModel: SearchUnitLinkViewModel by lazy {
        viewModelFactory.createViewModel(activity)
    }

    /**
     * Built eagerly when the fragment is constructed, so it already exists when onAttach assigns
     * its parent screen.
     */
    private val linkTextModuleProvider: ServiceLogger<LinkTextScreenModule> = viewModelFactory.createServiceLogger()

    private val bottomSheetViewModel: SearchBottomSheetViewModel by lazy {
        SearchBottomSheetViewModelFactory().create(requireActivity())
    }

    /**
     * Recomputed from the current state on every read: BROWSER when isFromBrowser is true,
     * otherwise PACIFIC, so each log call uses the source valid at that moment.
     */
    private val launchFrom: LinkTextScreenModule.LaunchFrom
        get() = viewModel.state.value.takeIf { it.isFromBrowser }?.run { LinkTextScreenModule.LaunchFrom.BROWSER }
            ?: LinkTextScreenModule.LaunchFrom.PACIFIC

    lateinit var binding: SearchUnitLinkBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent screen is set only when the host implements LinkTextHost; otherwise the logger
        // is left without one.
        if (context is LinkTextHost) {
            linkTextModuleProvider.setParentScreen(context.linkText)
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears the visible flag whenever the fragment stops, so a later show event has to set it
        // again.
        viewModel.setShouldVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = SearchUnitLinkBinding.bind(view).also { 
            it.setViewModel(viewModel)
            it.setLifecycleOwner(this)
            // Disposes the composition when the view tree's lifecycle is destroyed, matching the
            // binding that is rebuilt on each onViewCreated.
            it.composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            it.composeView.setContent {
                SearchUnitLinkScreen(
                    uiState = viewModel.state,
                    showEvent = viewModel.showEvents,
                    screenModule = linkTextModuleProvider.getModule(),
                    onClickWord = viewModel::onItemClick
                )
            }
        }

        // Captured once and shared by the show and hide calls in the collectors below.
        val context = requireActivity().applicationContext

        val showEvents = viewModel.showEvents
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view leaves RESUMED and a fresh collect starts on
            // each resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                showEvents.collect {
                    // The flag is set before the panel is shown, mirroring the resets in onClose
                    // and onStop.
                    viewModel.setShouldVisible(true)
                    PacificViewHelper.show(
                        context,
                        binding.content,
                        binding.container,
                        null
                    )
                    // Log a view event for every shown word, with 1-based positions
                    lifecycleScope.launch {
                        (1..viewModel.state.value.items.size).forEach { index ->
                            linkTextModuleProvider.logView(
                                linkTextModuleProvider.getModule().pacificEvents.create(launchFrom, index)
                            )
                        }
                    }
                }
            }
        }
        val closeEvents = viewModel.closeEvents

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                closeEvents.collect {
                    PacificViewHelper.hide(
                        context,
                        binding.content,
                        binding.container,
                        object : PacificViewHelper.PacificViewListener {
                            override fun onClose() {
                                // The flag is cleared only when the helper reports that the close
                                // has finished, not when hiding begins.
                                this@SearchUnitLinkFragment.viewModel.setShouldVisible(false)
                            }
                        }
                    )
                }
            }
        }

        val itemClicks = viewModel.itemClicks
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The flow's index is 0-based; the log adds 1, so the first word is logged as
                // position 1, the same numbering the view logs use.
                itemClicks.collect { (index, clicks) ->
                    val query = clicks.title
                    // The title is used as the query, and the URL is passed along to the view
                    // model obtained from the activity.
                    bottomSheetViewModel.search(query, clicks.url)

                    linkTextModuleProvider.logClick(
                        linkTextModuleProvider.getModule().linkEvents.create(launchFrom, index + 1)
                    )
                }
            }
        }
    }
}
