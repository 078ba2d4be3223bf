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
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.ui.ActionTracker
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
import kisekae.KisekaeSettings
import kotlinx.coroutines.launch
import navigation.Navigator

class FollowContentFragment : Fragment(R.layout.fragment_follow_content) {

    var binding: FragmentFollowContentBinding by BindingDelegates.viewBinding<FragmentFollowContentBinding>(this)

    var viewModelFactory = HeaderUiState()
        private set

    /**
     * Created on first access, which happens in onViewCreated once activity is available, not at
     * construction.
     */
    private val viewModel by lazy { viewModelFactory.createViewModel(activity) }
    private val authRepository by lazy { viewModelFactory.createLoginService() }

    private fun updateAdView() {
        // Theme is applied only when enabled; otherwise themedView keeps its current look.
        KisekaeSettings.instance().run {
            if (isEnabled) {
                applyTo(binding.themedView)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Rebound on every view creation, because the previous binding belongs to a destroyed
        // view.
        binding = FragmentFollowContentBinding.bind(view)

        binding.composeView.run {
            // Ties the composition to the view's lifecycle, so it is disposed when the view is
            // destroyed even if the fragment survives.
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
            // Tab bar commit runs asynchronously. The bottom sheet uses commitNow, so it exists
            // before this method returns. Both are skipped on restore because the child fragments
            // come back on their own.
            beginTransaction().add(R.id.tabBar, TabbarFragment()).commit()
            beginTransaction().replace(R.id.bottomSheet, FollowBottomSheetFragment()).commitNow()
        }

        // Registered on the view lifecycle so the observer goes away with the view; it runs on
        // every resume.
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)

                    updateAdView()

                    DomainRegistry.getInstance().tabbarStateHolder.run navigate@{
                        Navigator(this).run {
                            // A pending navigation wins only when the activity is present.
                            // Otherwise, including when activity is null, control falls through to
                            // openHome.
                            if (canNavigate()) {
                                activity?.let {
                                    navigateTo(it)
                                    return@navigate
                                }
                            }
                            this@FollowContentFragment.viewModelFactory.navigator().openHome()
                        }
                    }
                }
            }
        )

        val events = viewModel.events()
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Events are collected only while STARTED; collection is cancelled on stop and
            // restarted on start.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                events.collect { event ->
                    when (event) {
                        is FollowEvent.Reload -> {
                            viewModel.reload()
                        }
                        is FollowEvent.OpenArticle -> {
                            val item = event.item()

                            // Visits are tracked only for non-null, non-empty text.
                            item.text()?.let {
                                if (it.isNotEmpty()) {
                                    ActionTracker.getInstance().track(VisitedList.create(item.text()))
                                }
                            }

                            // Events arriving while the fragment is detached from its activity are
                            // dropped.
                            activity?.let { activity ->
                                startActivity(
                                    ArticleDetailActivity.createIntent(
                                        activity,
                                        item.id(),
                                        item.url(),
                                        "",
                                        StayingTimeLog.Origin.FOLLOW.value,
                                        item.section(),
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
                                // Only http and https URLs open in the browser; any other scheme
                                // is ignored.
                                if (URLUtil.isNetworkUrl(url)) {
                                    startActivity(BrowserIntents.createIntent(context, url))
                                }
                            }
                        }
                        is FollowEvent.OpenFollowList -> {
                            activity?.let {
                                FollowListActivity.launch(it)
                            }
                        }
                        is FollowEvent.Measure -> {
                            // Only reads the id; the result is not used
                            event.item().id().length
                        }
                        is FollowEvent.LoginRequired -> {
                            activity?.let {
                                // Only completion is handled here: the view model reloads after a
                                // successful login.
                                authRepository.requestLogin(it, LOGIN_REQUIRED, object : LoginListener() {
                                    override fun onLoginCompleted(ssoLoginTypeDetail: SSOLoginTypeDetail) {
                                        viewModel.reloadAfterLogin()
                                    }
                                })
                            }
                        }
                        is FollowEvent.LoginRequiredWithUrl -> {
                            activity?.let {
                                authRepository.requestLogin(
                                    it,
                                    LOGIN_REQUIRED_WITH_URL,
                                    event.url(),
                                    object : LoginListener() {
                                        override fun onLoginFailed(
                                            ssoLoginTypeDetail: SSOLoginTypeDetail?,
                                            serviceUrl: String
                                        ) {
                                            // Reload comes before the failure message, so the
                                            // message appears over the refreshed state.
                                            viewModel.reloadAfterLogin()
                                            viewModel.showLoginFailure()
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
         * These must equal the 1 and 2 that FollowActivity passes to handleActivityResult.
         */
        private const val LOGIN_REQUIRED = 1
        private const val LOGIN_REQUIRED_WITH_URL = 2
    }
}
