/*
 * Draws the follow screen's top app bar with a bold title and a help icon button that runs
 * onClick. The bar's background and colors come from the skin helpers, and the theme background
 * color is passed as the fallback.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppBar
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.skinBackground
import jp.co.weltalin.android.yjtop.kisekae.composable.skinTopAppBarColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FollowTopBar(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier is extended here, so the skin background is applied on top of any
    // modifiers passed in.
    YJTopAppBar(
        title = { FollowTopBarTitle() },
        modifier = modifier.skinBackground(
            viewName = Skin.ViewName.HOME_HEADER_SEARCH_ROOT,
            fallbackColor = AppTheme.colors.background
        ),
        actionItems = {
            IconButton(
                onClick = onClick
            ) {
                // The icon handles no input itself, and taps are handled by the enclosing
                // IconButton.
                FollowHelpIcon()
            }
        },
        colors = skinTopAppBarColors(),
    )
}

@Composable
private fun FollowTopBarTitle() {
    // The size, line height and weight are fixed here instead of coming from a theme text style.
    Text(text = "フォロー", style = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.Bold))
}

@Composable
private fun FollowHelpIcon() {
    // The content description gives screen readers a label for this icon-only button.
    Icon(painter = painterResource(id = R.drawable.ic_follow_help_24), contentDescription = "ヘルプアイコン")
}
