/*
 * Shows the follow tab as a scaffold with a top bar over either an error screen or a
 * pull-to-refresh WebView, all driven by FollowViewModel state and event flows. FollowScreen
 * collects the UI state and picks the body. It starts page-load tracking while the state is
 * Refreshing and forwards lifecycle events to the view model. FollowWebViewScreen builds the
 * native views once, loads content on each update while Refreshing, and applies reload and
 * viewable events to the WebView it created. A local reference to that WebView is set by the view
 * factory and read by the event collectors and the dispose step.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.ErrorScreen
import jp.co.weltalin.android.yjtop.common.ui.compose.SpinnerScreen
import jp.co.weltalin.android.yjtop.domain.scheme.LaunchFrom
import jp.co.weltalin.android.yjtop.follow.FollowContentState
import jp.co.weltalin.android.yjtop.follow.FollowEvent
import jp.co.weltalin.android.yjtop.follow.FollowUiState
import jp.co.weltalin.android.yjtop.follow.FollowViewModel
import jp.co.weltalin.android.yjtop.follow.FollowViewableEvent
import jp.co.weltalin.android.yjtop.follow.FollowWebView
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.browser.WebViewHelper

@Composable
internal fun FollowScreen(
    modifier: Modifier = Modifier,
    viewModel: FollowViewModel,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
) {
    // With CREATED as the minimum state, collection goes on while the screen is stopped, so the
    // ON_STOP handler below sees the current value rather than a stale one.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle(minActiveState = Lifecycle.State.CREATED)
    // Reading the value here subscribes this composition to state changes, so each new state
    // recomposes the screen and picks the body again.
    val contentState = unwrapUiState(uiState).content

    Scaffold(
        topBar = {
            FollowTopBar(
                modifier = modifier.testTag("FollowTopBar"),
                onClick = { viewModel.handleOverrideUrl(FollowWebView.helpUrl(), LaunchFrom.FOLLOW) },
            )
        },
    ) { padding: PaddingValues ->
        if (contentState is FollowContentState.Error) {
            // When the state is Error, the WebView screen leaves composition and its dispose step
            // releases the WebView. The button retries through refresh.
            ErrorScreen(
                modifier = modifier
                    .padding(padding)
                    .testTag("ErrorScreen"),
                errorUiState = contentState.error,
                onButtonClick = viewModel::refresh,
            )
        } else {
            // The flows are passed uncollected, and FollowWebViewScreen collects them against the
            // given lifecycle owner.
            FollowWebViewScreen(
                modifier = modifier.padding(padding),
                uiState = unwrapUiState(uiState),
                uiEvent = viewModel.uiEvents,
                viewableEvent = viewModel.viewableEvents,
                lifecycleOwner = lifecycleOwner,
                onPullRefresh = viewModel::onPullRefresh,
                onReceivedOverrideUrl = { url -> viewModel.handleOverrideUrl(url, LaunchFrom.FOLLOW) },
                onPageFinished = viewModel::markLoadedAndStartViewable,
                onReceivedError = viewModel::onConnectionChanged,
            )
        }
    }

    // Each load of the page is watched for its time-out.
    LaunchedEffect(contentState is FollowContentState.Refreshing) {
        // The key is a Boolean, so moving between two Refreshing states, such as pull and
        // non-pull, does not restart the effect. Tracking starts only when the state enters
        // Refreshing.
        if (contentState is FollowContentState.Refreshing) viewModel.trackPageLoad()
    }

    DisposableEffect(lifecycleOwner) {
        // Keyed on the owner: if it changes, the old observer is removed and resetContent runs
        // before a new observer is added.
        observeLifecycle(lifecycleOwner, viewModel, uiState)
    }
}

@Composable
internal fun FollowWebViewScreen(
    modifier: Modifier = Modifier,
    uiState: FollowUiState,
    uiEvent: SharedFlow<FollowEvent>,
    viewableEvent: SharedFlow<FollowViewableEvent>,
    lifecycleOwner: LifecycleOwner,
    onPullRefresh: () -> Unit,
    onReceivedOverrideUrl: (String) -> Unit,
    onPageFinished: () -> Unit,
    onReceivedError: (Boolean) -> Unit,
) {
    val contentState = uiState.content
    // isLoading covers any Refreshing state, while isRefreshing covers only one started by a pull.
    // For example, a non-pull Refreshing state gives true and false, which shows the spinner.
    val isLoading = contentState is FollowContentState.Refreshing
    val isRefreshing = contentState is FollowContentState.Refreshing && contentState.isPullRefresh
    // Assigned inside the view factory and read by the event collectors and by dispose.
    var followWebView: FollowWebView? = null

    Box {
        AndroidView(
            factory = { context ->
                SwipeRefreshLayout(context).apply {
                    // textZoom is read only here, when the view is first created, and not in
                    // update.
                    val webView = FollowWebView(
                        context,
                        onPageFinished,
                        onReceivedOverrideUrl,
                        onReceivedError,
                        uiState.textZoom,
                    ).apply {
                        // The id lets update find this WebView inside the SwipeRefreshLayout.
                        id = R.id.follow_web_view
                    }

                    setBackgroundColor(ContextCompat.getColor(context, R.color.background_def_pri))
                    followWebView = webView
                    addView(webView)
                    // A pull only notifies the view model; the indicator then follows
                    // isRefreshing, which update sets.
                    setOnRefreshListener { onPullRefresh() }
                    // The two indicator colours alternate across the four slots of the refresh
                    // animation.
                    setColorSchemeResources(
                        R.color.pull_refresh_indicator,
                        R.color.pull_refresh_register_indicator,
                        R.color.pull_refresh_indicator,
                        R.color.pull_refresh_register_indicator
                    )
                }
            },
            modifier = modifier
                .background(AppTheme.colors.background)
                .testTag("FollowWebViewScreen"),
            update = { swipeRefreshLayout ->
                swipeRefreshLayout.isRefreshing = isRefreshing

                if (contentState is FollowContentState.Refreshing) {
                    // This runs on every update while Refreshing. If no child has this id, the safe
                    // call skips the load.
                    swipeRefreshLayout.findViewById<FollowWebView>(R.id.follow_web_view)?.let { webView ->
                        FollowWebView.loadContent(webView, uiState)
                    }
                }
            }
        )

        // The spinner covers only the initial load; pull-to-refresh shows its own indicator.
        if (isLoading && !isRefreshing) {
            // The spinner is drawn over the AndroidView inside the same Box.
            SpinnerScreen(
                modifier = modifier.testTag("SpinnerScreen")
            )
        }
    }

    DisposableEffect(lifecycleOwner) {
        // repeatOnLifecycle runs the collection only while the owner is at least STARTED. It
        // cancels the collection on stop and starts it again on the next start.
        val viewableJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // If no WebView has been assigned, the event is dropped. Start resets the WebView
                // through WebViewHelper, and Stop releases it.
                viewableEvent.collect { event ->
                    followWebView?.let { webView ->
                        when (event) {
                            is FollowViewableEvent.Start -> WebViewHelper.reset(webView)
                            is FollowViewableEvent.Stop -> WebViewHelper.release(webView)
                        }
                    }
                }
            }
        }

        val uiEventJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiEvent.collect { event ->
                    val webView = followWebView
                    // Only Reload events act; any other FollowEvent is ignored here.
                    if (webView != null && event is FollowEvent.Reload) {
                        FollowWebView.reloadPage(webView)
                    }
                }
            }
        }

        object : DisposableEffectResult {
            override fun dispose() {
                // The collectors are cancelled before the WebView is released so that neither one
                // reaches the view after its release.
                viewableJob.cancel()
                uiEventJob.cancel()
                followWebView?.let { FollowWebView.release(it) }
                followWebView = null
            }
        }
    }
}

/**
 * When called during composition, reading value makes the caller recompose when the state changes.
 */
private fun unwrapUiState(state: State<FollowUiState>): FollowUiState = state.value

private fun observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    model: FollowViewModel,
    state: State<FollowUiState>,
): DisposableEffectResult {
    // Every lifecycle event is forwarded, and handleLifecycleEvent picks the ones it acts on.
    val observer = LifecycleEventObserver { _, lifecycleEvent ->
        handleLifecycleEvent(model, state, lifecycleEvent)
    }

    // An observer added to an already resumed lifecycle receives the catch-up events up to
    // ON_RESUME, so reloadOrStartViewable runs right away.
    lifecycleOwner.lifecycle.addObserver(observer)

    return object : DisposableEffectResult {
        override fun dispose() {
            // The content is reset whatever its state, so the next observer starts from a reset
            // model.
            model.resetContent()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

private fun handleLifecycleEvent(
    model: FollowViewModel,
    state: State<FollowUiState>,
    event: Lifecycle.Event,
) {
    // Events other than resume, pause and stop, such as ON_CREATE and ON_DESTROY, do nothing here.
    when (event) {
        Lifecycle.Event.ON_RESUME -> model.reloadOrStartViewable()
        Lifecycle.Event.ON_PAUSE -> model.stopViewable()
        Lifecycle.Event.ON_STOP -> {
            // This reads the state when the event arrives, not when the observer was added.
            // A page still loading goes back to Idle, so the next resume loads it again.
            if (unwrapUiState(state).content is FollowContentState.Refreshing) {
                model.resetContent()
            }
        }
        else -> Unit
    }
}
