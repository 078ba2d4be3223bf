/*
 * Builds the follow-list screen's top app bar from YJTopAppBar, with a fixed title, a back arrow
 * that calls onBackClick, and skin-based colors; it keeps no state.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppBar
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.skinBackground
import jp.co.weltalin.android.yjtop.kisekae.composable.skinTopAppBarColors

/**
 * フォロー一覧画面の表示のTopAppBar
 * @param modifier Modifier. TopAppBar に適用する Modifier
 * @param onBackClick ()->Unit. 戻るボタンがクリックされた時のアクション
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FollowListTopBar(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
) {
    // skinBackground gets the HOME_HEADER_SEARCH_ROOT view name and the theme background color, so
    // this bar takes its styling from that skin entry.
    YJTopAppBar(
        title = { Text(text = "フォロー一覧") },
        modifier = modifier.skinBackground(Skin.ViewName.HOME_HEADER_SEARCH_ROOT, AppTheme.colors.background),
        navigationIcon = {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.testTag("navigationIcon"),
            ) {
                // The icon has no spoken label of its own; UI tests find the back button by its
                // "navigationIcon" test tag.
                Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
            }
        },
        colors = skinTopAppBarColors()
    )
}
