package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppBar
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.skinBackground
import jp.co.weltalin.android.yjtop.kisekae.composable.skinTopAppBarColors

/**
 * Required by the experimental Material3 app bar API that YJTopAppBar is opted into here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FollowTopBar(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    YJTopAppBar(
        title = { FollowTopBarTitle() },
        modifier = modifier.skinBackground(
            skinViewName = Skin.ViewName.HOME_HEADER_SEARCH_ROOT,
            defaultColor = AppTheme.colors.background()
        ),
        actions = {
            IconButton(
                onClick = onClick
            ) {
                // The icon's click goes straight to the caller's onClick.
                FollowHelpIcon()
            }
        },
        colors = skinTopAppBarColors(),
    )
}
