/*
 * Shows a list of follow links from a shared bottom-sheet view model and turns that model's state
 * and events into list updates, a progress spinner, dialogs, a login launch and service logs.
 * onAttach sets the screen logger module from the host, and onViewCreated and the callbacks read
 * serviceLogger.module afterwards, so attach must come first. onViewCreated builds the adapter
 * with callbacks back into this fragment and starts three collectors: state while started,
 * page-view logging while resumed, and events while started. Each collector is scoped to
 * viewLifecycleOwner, so it stops when the view is destroyed.
 */
package jp.co.weltalin.android.yjtop.follow.bottomsheet.linklist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dg.FollowLinkListBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.follow.ThemeDetailDialogFragment
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetEvent
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetViewModel
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import kotlinx.coroutines.launch
import mj.FollowLink
import mj.FollowLinkLogs
import nj.ServiceLoggerProvider
import tf.AlertDialogBuilder
import uk.ServiceLogger

class FollowLinkListFragment : Fragment(R.layout.follow_link_list) {
    private val factory = FollowBottomSheetFactory()
    /**
     * Lazy because activity is only usable once attached; in the shown code the first access is in
     * onViewCreated, after onAttach.
     */
    private val viewModel: FollowBottomSheetViewModel by lazy { factory.create(activity) }
    /**
     * Built with the fragment, but its module is replaced in onAttach only when the host context
     * is a ServiceLoggerProvider.
     */
    private val serviceLogger: ServiceLogger<FollowScreenLogger> = factory.createServiceLogger()
    /**
     * Fallback host for alert dialogs when parentFragment is null; only this class can reassign
     * it, and the shown code does so only in init.
     */
    var diParentFragment: Fragment?
        private set

    /**
     * Assigned in onViewCreated before the adapter and the login URL builder read it; an earlier
     * read throws UninitializedPropertyAccessException.
     */
    private lateinit var userAgent: String
    lateinit var binding: FollowLinkListBinding

    init {
        diParentFragment = this.parentFragment
    }

    companion object {
        /**
         * Request code passed to launchLogin when a FollowEventOpenLink event arrives.
         */
        private const val REQUEST_LOGIN_URL = 1
    }

    /**
     * Called by the adapter for a row view. Each call starts its own coroutine that lives until
     * the view is destroyed and, while resumed, logs that view and link for every loaded state it
     * receives. Since collection restarts on each resume, a row can be logged again when the
     * screen comes back.
     */
    fun addViewableLogClosure(view: View, link: FollowLink) {
        val stateFlow = viewModel.state()
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                stateFlow.collect { state ->
                    if (!state.isLoaded) return@collect

                    // Screen beaconer and params come from the module that onAttach set.
                    val screen = serviceLogger.module.screen

                    serviceLogger.log(FollowLinkLogs.create(screen.beaconer(), screen.params(), link), view)
                }
            }
        }
    }

    /**
     * Passed to the adapter; it replaces linkLogs with a view logger built from the whole list, so
     * the latest submitted list wins.
     */
    fun submitLinks(links: List<FollowLink>) {
        serviceLogger.linkLogs = serviceLogger.module.viewLogger().build(links)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // For any other host, module keeps the value the factory gave it.
        if (context is ServiceLoggerProvider) {
            serviceLogger.module = context.screenLogger
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userAgent = factory.createUserAgentProvider()
            .userAgent(requireContext(), DomainRegistry.ensureInstance().screenSizeService)

        binding = FollowLinkListBinding.bind(view)

        // The callbacks let the adapter log a new list, start viewable logging per row and read
        // the view model's grouped links.
        binding.recyclerView.adapter = FollowLinkListAdapter(
            userAgent,
            { submitLinks(it) },
            { targetView, link -> addViewableLogClosure(targetView, link) },
            { viewModel.groupedLinks() }
        )

        // State
        val stateFlow = viewModel.state()
        val stateLifecycleOwner = viewLifecycleOwner
        stateLifecycleOwner.lifecycleScope.launch {
            stateLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // For every state while started, the groups go to the adapter and the spinner
                // follows isLoaded. For example, a loading state shows the spinner with the
                // current groups, and the next loaded state hides it.
                stateFlow.collect { state ->
                    val links = state.groups
                    (binding.recyclerView.adapter as? FollowLinkListAdapter)?.submitList(links)

                    if (state.isLoaded) {
                        binding.progress.hide()
                    } else {
                        binding.progress.show()
                    }
                }
            }
        }

        // Screen Logger
        val screenLogStateFlow = viewModel.state()
        val screenLogLifecycleOwner = viewLifecycleOwner
        screenLogLifecycleOwner.lifecycleScope.launch {
            screenLogLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                screenLogStateFlow.collect { state ->
                    if (!state.isLoaded) return@collect

                    // Only loaded states reach this point. Each one logs a page view with its page
                    // and section names and refreshes the adapter, and this repeats after every
                    // resume.
                    serviceLogger.module.logPageView(state.screenInfo.pageName, state.screenInfo.sectionName)
                    (binding.recyclerView.adapter as? FollowLinkListAdapter)?.refresh()
                }
            }
        }

        // Events
        val eventFlow = viewModel.events()
        val eventLifecycleOwner = viewLifecycleOwner
        eventLifecycleOwner.lifecycleScope.launch {
            eventLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                eventFlow.collect { event ->

                    when {
                        event is FollowBottomSheetEvent.FollowEventOpenLink -> {
                            // The URL is built from the event's URL and the user agent, then
                            // handed to the login launcher with this fragment and the request
                            // code.
                            factory.authLauncher().launchLogin(
                                this@FollowLinkListFragment,
                                REQUEST_LOGIN_URL,
                                viewModel.buildUrl(event.url(), userAgent)
                            )
                        }

                        event is FollowBottomSheetEvent.FollowEventShowThemeDetail -> {
                            val fragment = ThemeDetailDialogFragment.newInstance("flw_done", "st_flw")
                            childFragmentManager.l().e(fragment, "theme_link_list").i()
                        }

                        event is FollowBottomSheetEvent.FollowEventLinkTapped -> {
                            serviceLogger.module.tapLogger().let {
                                // Tap logs go through the instance's send, whereas the viewed and
                                // followed branches use the static logEvent with link id, URL and
                                // position.
                                serviceLogger.send(it.build(event.item().link()))
                            }
                        }

                        event is FollowBottomSheetEvent.FollowEventLinkViewed -> {
                            serviceLogger.module.eventLogger().let {
                                ServiceLogger.logEvent(it.linkViewed(event.item().link().linkId(), event.item().link().linkUrl(), event.item().position()))
                            }
                        }

                        event is FollowBottomSheetEvent.FollowEventLinkFollowed -> {
                            serviceLogger.module.eventLogger().let {
                                ServiceLogger.logEvent(it.linkFollowed(event.item().link().linkId(), event.item().link().linkUrl(), event.item().position()))
                            }
                        }

                        event is FollowBottomSheetEvent.FollowEventScreenLogged -> {
                            serviceLogger.module.eventLogger().let {
                                ServiceLogger.logEvent(it.screenLogged())
                            }
                        }

                        event is FollowBottomSheetEvent.FollowEventShowNoCallbackAlert -> {
                            (parentFragment ?: diParentFragment)?.let {
                                AlertDialogBuilder(it)
                                    .setTitle(R.string.alert_cannot_register_title)
                                    .setMessage(R.string.alert_cannot_register_message)
                                    .setPositiveButton(R.string.ok).show(NoCallbackAlertDialogFragment::class.java)
                            }
                        }

                        event is FollowBottomSheetEvent.FollowEventShowMessageAlert -> {
                            (parentFragment ?: diParentFragment)?.let {
                                // Same host fallback as above, but the message text comes from the
                                // event and no title is set.
                                AlertDialogBuilder(it)
                                    .setMessage(event.message())
                                    .setPositiveButton(R.string.ok).show(NoCallbackAlertDialogFragment::class.java)
                            }
                        }

                        else -> Unit
                    }
                }
            }
        }
    }

}
