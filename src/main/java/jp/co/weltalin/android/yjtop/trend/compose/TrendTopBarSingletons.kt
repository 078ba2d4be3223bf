/*
 * Holds shared composable slots for the trend top bar: a bold title, a search icon, a fixed-height
 * white lazy-list item, and the menu and search composables each given an empty trailing lambda.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R

object TrendTopBarSingletons {
    val lambda1: @Composable () -> Unit = {
        Text(
            text = "トレンド",
            style = TextStyle(
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 24.sp,
            ),
        )
    }

    val lambda2: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_top_appbar_search_black_24),
            contentDescription = "検索アイコン",
        )
    }

    /**
     * Declared with LazyItemScope as receiver, so it can only be invoked as a lazy list item; it
     * spans the full width and fills 100dp of height with white.
     */
    val lambda3: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().height(100.dp).background(Color.White))
    }

    /**
     * The empty lambda means any callback TrendTopBarMenu makes does nothing here.
     */
    val lambda4: @Composable () -> Unit = {
        TrendTopBarMenu { }
    }

    /**
     * As with the menu, TrendTopBarSearch gets an empty lambda, so its callback has no effect.
     */
    val lambda5: @Composable () -> Unit = {
        TrendTopBarSearch { }
    }
}
