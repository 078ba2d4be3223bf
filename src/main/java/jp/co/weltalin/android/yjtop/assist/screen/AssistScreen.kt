/*
 * Renders the assist screen as a bottom-aligned column with a title from the UI state, a main
 * action button and a button for opening other apps. The public AssistScreen wraps the view
 * model's state flow, event listener and navigation controller in a remembered AssistScreenState.
 * It collects the flow as Compose state and hands plain values to a private stateless overload, so
 * each emission recomposes the layout.
 */
package jp.co.weltalin.android.yjtop.assist.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistEventListener
import jp.co.weltalin.android.yjtop.assist.AssistUiState
import jp.co.weltalin.android.yjtop.assist.AssistViewModel
import kotlinx.coroutines.flow.StateFlow

// Listener implementations that do nothing.
private val noOpEventListener = object : AssistEventListener {
    override fun onMainButtonClick() = Unit
}

private val noOpNavigationController = object : AssistNavigationController {
    override fun navigateToOthers() = Unit
}

@Composable
fun AssistScreen(
        viewModel: AssistViewModel,
        navigationController: AssistNavigationController,
        state: AssistScreenState = rememberAssistScreenState(
                uiState = viewModel.uiState,
                eventListener = viewModel.eventListener,
                navigationController = navigationController,
        ),
) {

    // Reading the collected value here subscribes this composable, so a new AssistUiState triggers
    // recomposition.
    AssistScreen(
            assistUiState = state.uiState.collectAsState().uiStateOf(),
            eventListener = state.eventListener,
            navigationController = state.navigationController,
    )
}

private fun State<AssistUiState>.uiStateOf() = value

/**
 * Keyed on all three arguments, so the same state object is reused across recompositions until any
 * of them changes.
 */
@Composable
fun rememberAssistScreenState(
        uiState: StateFlow<AssistUiState>,
        eventListener: AssistEventListener,
        navigationController: AssistNavigationController,
) = remember(uiState, eventListener, navigationController) {
    AssistScreenState(
            uiState = uiState,
            eventListener = eventListener,
            navigationController = navigationController,
    )
}

/**
 * Takes values that have already been read and only forwards clicks, so it can be driven with any
 * fixed AssistUiState.
 */
@Composable
private fun AssistScreen(
        assistUiState: AssistUiState,
        eventListener: AssistEventListener,
        navigationController: AssistNavigationController,
) {
    // Bottom arrangement stacks the children at the bottom of the column's height, centred
    // horizontally.
    Column(
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        Text(text = assistUiState.title)

        Button(
                onClick = {
                    eventListener.onMainButtonClick()
                },
        ) {
            Text(text = stringResource(id = R.string.assist_main_btn))
        }

        NavigateOthersButton {
            navigationController.navigateToOthers()
        }
    }
}

/**
 * A button labelled from assist_w_open_the_apps, whose click action is supplied by the caller.
 */
@Composable
private fun NavigateOthersButton(
        onClick: () -> Unit,
) {
    Button(onClick = onClick) {
        Text(text = stringResource(id = R.string.assist_w_open_the_apps))
    }
}
