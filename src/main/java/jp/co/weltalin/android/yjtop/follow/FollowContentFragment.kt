/*
 * Shows the follow feed as a Compose screen driven by a view model, and handles the one-off UI
 * events that the view model emits. On first creation it adds the tab bar and bottom sheet child
 * fragments. On every view resume it reapplies the theme settings. While the view is started it
 * collects events and turns each into navigation: open an article, a search theme, a URL or the
 * follow list, start a login, or refresh. The login request codes at the bottom match the literal
 * codes that FollowActivity forwards to the view model.
 */
package jp.co.weltalin.android.yjtop.follow

import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.databinding.FragmentFollowContentBinding
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetFragment
import jp.co.weltalin.android.yjtop.follow.compose.FollowScreen
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import kotlinx.coroutines.launch

class FollowContentFragment : Fragment(R.layout.fragment_follow_content) {

    /**
     * Assigned in onViewCreated, and read by updateAdView only after that assignment.
     */
    var binding: FragmentFollowContentBinding by BindingDelegates.of<FragmentFollowContentBinding>(this)

    var viewModelFactory = FollowViewModelFactory()
        private set

    /**
     * Tied to the host activity rather than to this fragment, and first touched when uiEvents is
     * read in onViewCreated.
     */
    private val viewModel by lazy { viewModelFactory.create(requireActivity()) }
    /**
     * Only used when a login event arrives, so it is created at that point.
     */
    private val authRepository by lazy { viewModelFactory.createLoginService() }

    /**
     * Leaves themedView untouched when the theme settings say not to apply.
     */
    private fun updateAdView() {
        KisekaeSettings.getInstance().run {
            if (shouldApply()) {
                applyTo(binding.themedView)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentFollowContentBinding.bind(view)

        binding.composeView.run {
            // Disposes the composition when the fragment's view is destroyed, not when the
            // fragment itself goes away, so a recreated view builds a fresh composition.
            setViewCompositionStrategy(
                ViewCompositionStrategy
                    .DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppSurface {
                    FollowScreen(viewModel = viewModel)
                }
            }
        }

        // Child Fragment
        if (savedInstanceState == null) childFragmentManager.run {
            // Child fragments are restored by childFragmentManager after recreation, so they are
            // added only on the first creation.
            beginTransaction().add(R.id.tabBar, TabbarFragment()).commit()
            // Runs synchronously, while the tab bar transaction above is only queued, so the
            // bottom sheet is in place before onViewCreated returns.
            beginTransaction().replace(R.id.bottomSheet, FollowBottomSheetFragment()).commitNow()
        }

        // Registered on the view's lifecycle, which is new for each view, so each view gets one
        // observer and onResume reapplies the theme on every resume, including the first.
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)

                    updateAdView()
                }
            }
        )

        val events = viewModel.uiEvents
        // Captured once so the collector keeps the lifecycle owner and event stream of this
        // particular view.
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts when it
            // returns, so no event is handled while the screen is in the background.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                events.collect { event ->
                    when (event) {
                        is FollowEvent.Reload -> {
                            viewModel.refresh()
                        }
                        is FollowEvent.OpenArticle -> {
                            val item = event.item()

                            // A null or empty text skips the visited-list entry, but the article
                            // still opens.
                            item.text()?.let {
                                if (it.isNotEmpty()) {
                                    VisitedList.getInstance().add(VisitedList.toKey(it))
                                }
                            }

                            // When the fragment is detached, activity is null and the event is
                            // dropped.
                            activity?.let { activity ->
                                startActivity(
                                    ArticleDetailActivity.createIntent(
                                        activity,
                                        item.id(),
                                        item.serviceId(),
                                        "",
                                        StayingTimeLog.Origin.FOLLOW.value,
                                        item.isVideo(),
                                        null
                                    )
                                )
                            }
                        }
                        is FollowEvent.OpenSearchTheme -> {
                            activity?.let {
                                SearchThemeActivity.launch(it, event.item().query())
                            }
                        }
                        is FollowEvent.OpenUrl -> {
                            context?.let { context ->
                                val url = event.link().url()
                                // Only network URLs, meaning http or https, are opened. Any other
                                // scheme is ignored without feedback.
                                if (URLUtil.isNetworkUrl(url)) {
                                    startActivity(BrowserIntents.createIntent(context, url))
                                }
                            }
                        }
                        is FollowEvent.OpenFollowList -> {
                            activity?.let {
                                FollowListActivity.start(it)
                            }
                        }
                        is FollowEvent.Measure -> {
                            // Only reads the id; the result is not used
                            event.item().id().length
                        }
                        is FollowEvent.LoginRequired -> {
                            activity?.let {
                                // Request code 1 matches the literal that FollowActivity passes
                                // on. Only success is overridden, and it reloads the feed.
                                authRepository.startLogin(it, LOGIN_REQUIRED, object : LoginListener() {
                                    override fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {
                                        viewModel.refresh()
                                    }
                                })
                            }
                        }
                        is FollowEvent.LoginRequiredWithUrl -> {
                            activity?.let {
                                // Request code 2 matches FollowActivity's literal. Here only
                                // failure is overridden.
                                authRepository.startLoginWithUrl(
                                    it,
                                    LOGIN_REQUIRED_WITH_URL,
                                    event.url(),
                                    object : LoginListener() {
                                        override fun onLoginFailure(loginType: SSOLoginTypeDetail) {
                                            // The page is loaded again in its logged-out form.
                                            viewModel.refresh()
                                        }
                                    }
                                )
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    companion object {
        /**
         * FollowActivity hard-codes 1 and 2 when forwarding results, so changing these values
         * means changing that call too.
         */
        private const val LOGIN_REQUIRED = 1
        private const val LOGIN_REQUIRED_WITH_URL = 2
    }
}
