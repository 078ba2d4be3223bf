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
import dialog.AlertDialogBuilder
import itemlog.ItemLog
import itemlog.LinkLog
import screen.ScreenProvider
import kotlinx.coroutines.launch
import databinding.FollowLinkListBinding
import logging.ServiceLogger
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class FollowLinkListFragment : Fragment(R.layout.follow_linklist) {
    private val dependencies: FollowLinkListDependencies = FollowLinkListDependencies()

    /**
     * The lazy delegate defers reading activity until first use, which happens from onViewCreated,
     * after attach.
     */
    private val viewModel by lazy { dependencies.provideViewModel(activity) }

    private val screenLogger = dependencies.createScreenLogger()

    var cachedParentFragment = parentFragment
        private set

    private lateinit var userAgent: String
    lateinit var binding: FollowLinkListBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The screen is only set when the host implements ScreenProvider. Otherwise the logger
        // keeps whatever screen it already had.
        if (context is ScreenProvider<*>) {
            screenLogger.setScreen(context.screen)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must be set before the adapter is built and before the login event is collected.
        // Both read it, and reading a lateinit before assignment throws.
        userAgent = dependencies.createScreenSizeParamBuilder()
            .build(requireContext(), DomainRegistry.instance.screenSizeService)

        binding = FollowLinkListBinding.bind(view)

        binding.recyclerView.adapter = FollowLinkListAdapter(
            userAgent = userAgent,
            loadLinks = this::showLinks,
            addViewableLog = this::addViewableLog,
            getLinkLogs = { viewModel.linksByHeader },
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // The collection is cancelled when the view stops and restarted when it starts, so the
            // list and flipper are only touched while the view exists and is visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The safe cast means list updates are skipped if the adapter is not a
                // FollowLinkListAdapter.
                viewModel.state.collect { state ->

                    binding.recyclerView.adapter.let { it as? FollowLinkListAdapter }?.run {
                        submitList(state.items)
                    }

                    if (state.isReady) {
                        binding.loadingViewFlipper.showContent()
                    } else {
                        binding.loadingViewFlipper.showLoading()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Unlike the STARTED collectors, this one runs only while resumed, so the header
            // screen log is sent again each time the fragment resumes with a ready state, and for
            // every ready state emitted while it stays resumed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    // Screenイベントを送信する
                    if (state.isReady) {
                        val header = state.header
                        screenLogger.logger.logHeader(
                            header.id,
                            header.title,
                            header.imageUrl,
                            header.url
                        )

                        // The adapter is refreshed only after the header has been logged, and only
                        // for ready states.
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
                            // The login listener is built from this event's action and the user
                            // agent.
                            dependencies.loginService.login(
                                this@FollowLinkListFragment,
                                1,
                                viewModel.createLoginListener(event.action, userAgent)
                            )
                        }
                        is FollowLinkListEvent.ThemeDetailEvent -> {
                            val dialog = ThemeDetailDialogFragment.newInstance("flw_done", "st_flw")
                            // Each ThemeDetailEvent adds a new dialog instance under the same tag
                            // to the child fragment manager.
                            childFragmentManager.beginTransaction()
                                .add(dialog, "theme_link_list")
                                .commit()
                        }
                        is FollowLinkListEvent.LinkViewEvent -> {
                            screenLogger.log(
                                screenLogger.logger.viewEventFactory.viewEvent(event.item.entity)
                            )
                        }
                        is FollowLinkListEvent.LinkClickEvent -> {
                            ServiceLogger.sendClickEvent(
                                screenLogger.logger.clickEventFactory.clickEvent(
                                    event.item.entity.id,
                                    event.item.entity.name,
                                    event.item.entity.url,
                                    event.item.index
                                )
                            )
                        }
                        is FollowLinkListEvent.LinkSecondaryClickEvent -> {
                            ServiceLogger.sendClickEvent(
                                screenLogger.logger.clickEventFactory.secondaryClickEvent(
                                    event.item.entity.id,
                                    event.item.entity.name,
                                    event.item.entity.url,
                                    event.item.index
                                )
                            )
                        }
                        is FollowLinkListEvent.ErrorDismissEvent -> {
                            ServiceLogger.sendClickEvent(
                                screenLogger.logger.clickEventFactory.errorDismissEvent()
                            )
                        }
                        is FollowLinkListEvent.ShowErrorEvent -> {
                            (parentFragment ?: cachedParentFragment)?.run {
                                // The dialog is hosted by the parent fragment, falling back to the
                                // stored reference. If both are null, no dialog is shown and the
                                // event is dropped.
                                AlertDialogBuilder(this)
                                    .setTitle(R.string.follow_error_title)
                                    .setMessage(R.string.follow_error_message)
                                    .setPositiveButton(R.string.label_ok)
                                    .show(NoCallbackAlertDialogFragment::class.java)
                            }
                        }
                        is FollowLinkListEvent.ShowMessageEvent -> {
                            (parentFragment ?: cachedParentFragment)?.run {
                                AlertDialogBuilder(this)
                                    .setMessage(event.message)
                                    .setPositiveButton(R.string.label_ok)
                                    .show(NoCallbackAlertDialogFragment::class.java)
                            }
                        }
                    }
                }
            }
        }
    }

    fun addViewableLog(view: View, link: LinkLog) {
        // Each call starts its own collector that lasts as long as the view. While resumed, every
        // ready state logs this view again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    if (state.isReady) {
                        val screen = screenLogger.logger.screen
                        screenLogger.logView(
                            ItemLog.create(
                                screen.beaconer(),
                                screen.params(),
                                link
                            ),
                            view
                        )
                    }
                }
            }
        }
    }

    fun showLinks(links: List<LinkLog>) {
        // The adapter calls this through loadLinks. It hands the logger link logs built from the
        // given links.
        screenLogger.setLogs(
            screenLogger.logger.linkFactory.create(links)
        )
    }

    companion object
}
