/*
 * Hosts ErrorScreen inside a view layout. The error is Compose state, so setErrorUiState
 * recomposes Content, and null leaves the view empty. The reload callback is a plain field read at
 * click time, so replacing it needs no recomposition.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import jp.co.weltalin.android.yjtop.common.ui.ResourceText

/** [ErrorScreen] in a view layout: the error it shows (none: empty) and what its reload button does. */
class ErrorComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle) {

    private var shownError: ResourceText? by mutableStateOf(null)
    private var onRecover: () -> Unit = {}

    fun setErrorUiState(errorUiState: ResourceText?) {
        shownError = errorUiState
    }

    fun setOnClickRecoverErrorButton(onClick: () -> Unit) {
        onRecover = onClick
    }

    @Composable
    override fun Content() {
        // Returning before AppSurface leaves nothing drawn, not even a blank surface.
        val state = shownError ?: return
        AppSurface {
            ErrorScreen(errorUiState = state, onButtonClick = { onRecover() })
        }
    }
}
