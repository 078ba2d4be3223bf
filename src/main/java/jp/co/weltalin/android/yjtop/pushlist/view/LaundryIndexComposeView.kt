/*
 * Hosts the Compose laundry-index screens inside a classic Android View. It shows the success
 * screen when laundryIndex is set and the error screen when it is null, and both screens report
 * taps through onClick.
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
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.pushlist.compose.LaundryIndexErrorScreen
import jp.co.weltalin.android.yjtop.pushlist.compose.LaundryIndexSuccessScreen

class LaundryIndexComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle) {

    var laundryIndex: LaundryIndex? by mutableStateOf(null)
    /**
     * Receives the shown index's localJis from the success screen, or null from the error screen.
     */
    var onClick: (String?) -> Unit = {}

    @Composable
    override fun Content() {
        // Copying the delegated property into a local lets the null check smart-cast it, because a
        // delegated var cannot be smart-cast.
        val index = laundryIndex
        YjAppTheme {
            if (index != null) {
                LaundryIndexSuccessScreen(index, onClick = { onClick(index.localJis) })
            } else {
                LaundryIndexErrorScreen(onClick = { onClick(null) })
            }
        }
    }
}
