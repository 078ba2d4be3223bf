/*
 * Renders a paged list of follow themes and connects it to FollowListViewModel. FollowListScreen
 * collects the view model's state, hands it to FollowListScaffold, and routes follow toggles to
 * updateFollowState and footer loads to load. The scaffold lays out an optional error message, an
 * optional spinner, the theme rows and a footer spinner. The footer's one-shot effect fires when
 * that footer enters composition, which is what asks for the next page. A DisposableEffect ties
 * view logging and one-shot view-model events to the host lifecycle.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.widget.ProgressBar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.domain.model.FollowState
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.follow.ErrorType
import jp.co.weltalin.android.yjtop.follow.FollowListEvent
import jp.co.weltalin.android.yjtop.follow.FollowListState
import jp.co.weltalin.android.yjtop.follow.FollowListViewModel
import jp.co.weltalin.android.yjtop.follow.DefaultFollowListModule
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import kotlinx.coroutines.launch

/**
 * The default model argument casts context to ViewModelStoreOwner, so callers relying on it need a
 * LocalContext that implements that interface, or the cast throws ClassCastException.
 */
@Composable
fun FollowListScreen(
    modifier: Modifier = Modifier,
    context: Context = LocalContext.current,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    model: FollowListViewModel = DefaultFollowListModule().viewModel(context as ViewModelStoreOwner),
    onBackClick: () -> Unit,
    onThemeClick: (Int, FollowTheme) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateErrorDialog: (String?, String) -> Unit,
    onSendFollowListViewLog: (List<String>) -> Unit,
    onSendFollowButtonEventLog: (Boolean, Int, String) -> Unit
) {
    // Reading the state with collectAsStateWithLifecycle stops state collection while the
    // lifecycle is below STARTED, and every new emission recomposes the scaffold.
    val uiState by model.state.collectAsStateWithLifecycle()
    // onThemeItemClick is only invoked by the footer spinner, so it effectively means "load the
    // page whose index it receives".
    FollowListScaffold(
        modifier = modifier,
        uiState = uiState,
        onBackClick = onBackClick,
        onThemeClick = onThemeClick,
        onFollowToggle = { follow, themeId, index ->
            onFollowButtonClick(
                model = model,
                follow = follow,
                themeId = themeId,
                index = index,
                onNavigateErrorDialog = onNavigateErrorDialog
            )
        },
        onThemeItemClick = { index ->
            loadNextPage(model, context, index)
        }
    )

    // Keyed on lifecycleOwner, so the observer and the event job are torn down and recreated only
    // if the owner itself changes.
    DisposableEffect(lifecycleOwner) {
        val lifecycleEventObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // uiState is a delegated State read, so this runs against the entries current
                    // at resume time rather than those at first composition.
                    val themeIds = uiState.entryList.map { it.id }
                    // Skipping the log on an empty list means nothing is sent before the first
                    // page has arrived.
                    if (themeIds.isNotEmpty()) {
                        onSendFollowListViewLog(themeIds)
                    }
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
        // The flow is read once here. Because the effect is not keyed on model, a different model
        // instance passed later would not be collected.
        val events = model.events
        // Events are only collected while the screen is at least STARTED
        val eventsJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                events.collect { event ->
                    when (event) {
                        is FollowListEvent.NavigateToLoginEvent -> {
                            onNavigateToLogin()
                        }
                        is FollowListEvent.ThemeSelectedEvent -> {
                            // The event carries the theme ids itself, so this log does not depend
                            // on uiState being up to date.
                            onSendFollowListViewLog(event.themeId)
                        }
                        is FollowListEvent.ErrorDialogEvent -> {
                            onSendFollowButtonEventLog(event.follow, event.index, event.themeId)
                        }
                    }
                }
            }
        }
        // The observer is removed and the event collection is cancelled when the screen leaves
        // composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleEventObserver)
            eventsJob.cancel()
        }
    }
}

@Composable
private fun FollowListScaffold(
    modifier: Modifier = Modifier,
    uiState: FollowListState,
    onBackClick: () -> Unit,
    onThemeClick: (Int, FollowTheme) -> Unit,
    onFollowToggle: (Boolean, String, Int) -> Unit,
    onThemeItemClick: (Int) -> Unit,
) {
    // LazyColumn items are emitted in a fixed order: error message, loading spinner, theme rows,
    // footer. The error and loading items can appear together.
    Scaffold(
        modifier = modifier,
        topBar = {
            FollowListTopBar(onBackClick = onBackClick)
        },
        content = { padding ->
            LazyColumn(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .background(color = AppTheme.colors.background)
            ) {
                // Any error type other than NOT_ERROR shows its text above the list, without
                // hiding entries already loaded.
                if (uiState.errorType != ErrorType.NOT_ERROR) {
                    item {
                        MessageText(
                            modifier = Modifier.testTag("MessageText"),
                            text = uiState.errorType.text
                        )
                    }
                }
                if (uiState.isLoading) {
                    item {
                        // This spinner passes a no-op onLoad, so only the footer spinner can
                        // trigger paging.
                        ProgressBar(
                            visible = true,
                            onLoad = {}
                        )
                    }
                }
                itemsIndexed(uiState.entryList) { index, theme ->
                    FollowListItem(
                        Modifier.testTag("FollowListItem"),
                        theme.isFollow,
                        theme.name,
                        theme.formattedFollowUserNum,
                        theme.imageUrl,
                        { onThemeClick(index, theme) },
                        { follow -> onFollowToggle(follow, theme.id, index) }
                    )
                    // A divider goes between rows only. With three entries, indices 0 and 1 get
                    // one and index 2 does not, leaving two dividers.
                    if (index < uiState.entryList.size - 1) {
                        HorizontalDivider(
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .testTag("Divider"),
                            thickness = 0.5.dp,
                            color = AppTheme.colors.border
                        )
                    }
                }
                // The footer is always emitted, even with no next page. Only its spinner
                // visibility depends on hasNextPage.
                item {
                    ProgressBar(
                        modifier = Modifier.testTag("ProgressBar"),
                        visible = uiState.hasNextPage,
                        onLoad = {
                            onThemeItemClick(uiState.page)
                        }
                    )
                }
            }
        }
    )
}

@Composable
private fun MessageText(modifier: Modifier = Modifier, text: String) {
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(
                top = 22.dp
            ),
        color = AppTheme.colors.textPrimary,
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun ProgressBar(modifier: Modifier = Modifier, visible: Boolean, onLoad: () -> Unit) {

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed 66dp box keeps the row's height even when the inner spinner is GONE, so the
        // footer still takes space after the last page.
        Box(
            modifier = Modifier
                .size(66.dp),
            contentAlignment = Alignment.Center
        ) {
            // factory builds the platform ProgressBar once per composition of this item. update
            // reruns when visible changes and only toggles visibility.
            AndroidView(
                modifier = Modifier.size(24.dp),
                factory = { context ->
                    ProgressBar(context)
                },
                update = {
                    it.visibility = if (visible) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            )
        }
    }

    // 初回&最後にスクロールされたとき
    LaunchedEffect(true) {
        // With a constant key the effect runs once each time this item enters composition, and it
        // calls onLoad whether or not visible is true.
        onLoad()
    }
}

/**
 * Builds three placeholder themes that differ only in follow state (FOLLOW, NOT_FOLLOW, FOLLOW).
 * All three share the same id string.
 */
private fun getSampleThemes(): List<FollowTheme> {
    val theme1 = FollowTheme(
        "id",
        "テーマ名",
        "url",
        "updateTime",
        FollowState.FOLLOW,
        12345,
        "searchThemeDetailUrl"
    )
    val theme2 = FollowTheme(
        "id",
        "テーマ名",
        "url",
        "updateTime",
        FollowState.NOT_FOLLOW,
        12345,
        "searchThemeDetailUrl"
    )
    val theme3 = FollowTheme(
        "id",
        "テーマ名",
        "url",
        "updateTime",
        FollowState.FOLLOW,
        12345,
        "searchThemeDetailUrl"
    )

    return mutableListOf(theme1, theme2, theme3)
}

/**
 * A pass-through that keeps the screen's lambda small. The error-dialog callback is forwarded so
 * the view model can invoke it itself.
 */
private fun onFollowButtonClick(
    model: FollowListViewModel,
    follow: Boolean,
    themeId: String,
    index: Int,
    onNavigateErrorDialog: (String?, String) -> Unit
) {
    model.updateFollowState(follow, themeId, index, onNavigateErrorDialog)
}

private fun loadNextPage(
    model: FollowListViewModel,
    context: Context,
    index: Int
) {
    // getDefaultUserAgent returns the system WebView user-agent string. The application context is
    // used for it and for the connectivity check so that the caller's context is not handed on.
    val userAgent = WebSettings.getDefaultUserAgent(context.applicationContext)
    // The connectivity flag is sampled at call time and passed along with the index, so model.load
    // receives the network state as of the footer's appearance.
    model.load(index, userAgent, ClientInfoProvider.isConnected(context.applicationContext))
}
