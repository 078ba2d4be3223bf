/*
 * Hosts the Compose FinanceScreen inside a classic Android View, so view-based layouts can show
 * finance data. Callers set finance and onClick, and Content draws the screen inside YjAppTheme.
 */
package jp.co.weltalin.android.yjtop.pushlist.view

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import jp.co.weltalin.android.yjtop.common.ui.YjAppTheme
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.pushlist.compose.FinanceScreen

class FinanceComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle) {

    /**
     * Backed by Compose state, so assigning a new value recomposes Content. A null value is passed
     * straight to FinanceScreen.
     */
    var finance: Finance? by mutableStateOf(null)
    var onClick: () -> Unit = {}

    @Composable
    override fun Content() {
        YjAppTheme {
            FinanceScreen(
                finance = finance,
                onClick = onClick,
            )
        }
    }
}
