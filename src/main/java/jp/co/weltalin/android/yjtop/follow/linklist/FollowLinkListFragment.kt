/*
 * Shows a list of followed links in a RecyclerView and hides itself when there are none. It
 * follows a view model: state updates feed the adapter and set visibility, and one-off events
 * trigger login, dialogs and log calls. Collection runs on the view lifecycle, so it stops when
 * the view is destroyed and restarts when the view is started or resumed again. Logging goes
 * through screenLogger. onAttach gives it a parent screen, and the adapter's callbacks report
 * which links were viewed.
 */
package jp.co.weltalin.android.yjtop.follow.linklist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.follow.ThemeDetailDialogFragment
import android.webkit.WebSettings
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.databinding.FollowLinkListBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class FollowLinkListFragment : Fragment(R.layout.follow_linklist) {
    private val dependencies: FollowLinkListDependencies = FollowLinkListDependencies()

    /**
     * Built lazily so that activity is read on first use, from onViewCreated onward, rather than
     * at construction, when no activity is attached yet.
     */
    private val viewModel by lazy { dependencies.provideViewModel(activity) }

    private val screenLogger = dependencies.createScreenLogger()

    /**
     * Is null at construction because the fragment is not yet attached. onAttach refreshes it so
     * the error and message dialogs still have a host if parentFragment later reads null.
     */
    var cachedParentFragment = parentFragment
        private set

    /**
     * Assigned in onViewCreated. Reading it earlier, for example from a login event, throws
     * because it is lateinit.
     */
    private lateinit var userAgent: String
    lateinit var binding: FollowLinkListBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        cachedParentFragment = parentFragment

        // Only a host that implements ScreenProvider supplies a parent screen; other hosts skip
        // this step.
        if (context is ScreenProvider<*>) {
            screenLogger.setParentScreen(context.getScreen())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userAgent = WebSettings.getDefaultUserAgent(requireContext())

        binding = FollowLinkListBinding.bind(view)

        // The adapter's callbacks route back into this fragment. getLinkLogs asks the view model
        // again on every call instead of holding a snapshot.
        binding.recyclerView.adapter = FollowLinkListAdapter(
            userAgent = userAgent,
            loadLinks = this::showLinks,
            addViewableLog = this::addViewableLog,
            getLinkLogs = { viewModel.getLinksByHeader() },
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and started again on each return, so the
            // adapter is re-fed whenever the fragment becomes visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->

                    binding.recyclerView.adapter.let { it as? FollowLinkListAdapter }?.run {
                        submitList(state.items)
                    }

                    // GONE rather than INVISIBLE, so an empty list takes no layout space.
                    binding.root.visibility = if (state.hasLinks) View.VISIBLE else View.GONE
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Runs only while the fragment is RESUMED. It restarts on each resume, so the adapter
            // refreshes again for any state that has links.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    // Screenイベントを送信する
                    if (state.hasLinks) {

                        binding.recyclerView.adapter.let { it as? FollowLinkListAdapter }?.run {
                            this.refresh()
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is FollowLinkListEvent.UserActionEvent -> {
                            // Request code 1 goes to the login flow, and the view model builds the
                            // listener from the entity id and the user agent.
                            DomainRegistry.getInstance().loginService.startLoginFromFragment(
                                this@FollowLinkListFragment,
                                1,
                                viewModel.onLoginListener(event.entityId, userAgent)
                            )
                        }
                        is FollowLinkListEvent.ThemeDetailEvent -> {
                            val dialog = ThemeDetailDialogFragment.newInstance("flw_done", "st_flw")
                            // Added through childFragmentManager under a tag, so the dialog
                            // belongs to this fragment.
                            childFragmentManager.beginTransaction()
                                .add(dialog, "theme_link_list")
                                .commit()
                        }
                        is FollowLinkListEvent.LinkViewEvent -> {
                            screenLogger.send(event.item.linkLog)
                        }
                        is FollowLinkListEvent.LinkClickEvent -> {
                            // Copies the item's log with a different slk, so follow taps and
                            // unfollow taps are told apart without changing the item itself.
                            screenLogger.track(event.item.linkLog.copy(slk = "flw"))
                        }
                        is FollowLinkListEvent.LinkSecondaryClickEvent -> {
                            screenLogger.track(event.item.linkLog.copy(slk = "unflw"))
                        }
                        is FollowLinkListEvent.ErrorDismissEvent -> {
                            screenLogger.track(LinkLog("follow", "login"))
                        }
                        is FollowLinkListEvent.ShowErrorEvent -> {
                            (parentFragment ?: cachedParentFragment)?.run {
                                AlertDialogBuilder(this)
                                    .title(R.string.follow_reverse_error_title)
                                    .message(R.string.follow_reverse_error_description)
                                    .positiveButton(R.string.common_button_ok)
                                    .show(NoCallbackAlertDialogFragment::class.java)
                            }
                        }
                        // The screen under the list opens the tapped theme.
                        is FollowLinkListEvent.OpenLinkEvent -> Unit
                        is FollowLinkListEvent.ShowMessageEvent -> {
                            (parentFragment ?: cachedParentFragment)?.run {
                                AlertDialogBuilder(this)
                                    .message(event.message)
                                    .positiveButton(R.string.common_button_ok)
                                    .show(NoCallbackAlertDialogFragment::class.java)
                            }
                        }
                    }
                }
            }
        }
    }

    fun addViewableLog(view: View, link: LinkLog) {
        // Each call starts its own collector. For example, calling it for three links leaves three
        // collectors, and each one sends its log on every state with links while the fragment is
        // resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    if (state.hasLinks) {
                        screenLogger.send(link)
                    }
                }
            }
        }
    }

    fun showLinks(links: List<LinkLog>) {
        // Sends the whole batch in one call, unlike addViewableLog, which sends one link at a
        // time.
        screenLogger.sendAll(links)
    }

    companion object
}
