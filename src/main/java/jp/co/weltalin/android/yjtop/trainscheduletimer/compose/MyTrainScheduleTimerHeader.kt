/*
 * Draws a skinned top app bar for a screen that lists stations and directions, switching between a
 * viewing mode and an editing mode. The caller owns the `isEdit` state and passes it in, and the
 * header only reports requests back through its two callbacks. The title text and the trailing
 * icon both follow `isEdit`. The back button always calls `onBack`.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppBar
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.skinBackground
import jp.co.weltalin.android.yjtop.kisekae.composable.skinTopAppBarColors

/**
 * The trailing mode button is always shown while editing, so `shouldShowNaviIcon` only decides
 * whether it appears outside edit mode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyTrainScheduleTimerHeader(
    shouldShowNaviIcon: Boolean,
    isEdit: Boolean,
    onModeChange: (Boolean) -> Unit,
    onBack: () -> Unit
) {
    // The title reads "Edit stations and directions to display" in edit mode and "Registered
    // stations and directions" otherwise.
    YJTopAppBar(
        modifier = Modifier
            .skinBackground(Skin.ViewName.HOME_HEADER_SEARCH_ROOT, AppTheme.colors.background),
        colors = skinTopAppBarColors(),
        title = {
            Text(
                text = if (isEdit) {
                    "表示する駅と方面の編集"
                } else {
                    "登録中の駅と方面"
                },
                style = TextStyle(
                    fontSize = 18.sp,
                    lineHeight = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        },
        navigationIcon = {
            Box(
                modifier = Modifier.fillMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                // The surrounding `Box` fills the bar's height and centers this button vertically,
                // and the "back" test tag lets UI tests locate it.
                IconButton(
                    modifier = Modifier.testTag("back"),
                    onClick = { onBack() }
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "back"
                    )
                }
            }
        },
        actionItems = {
            if (isEdit || shouldShowNaviIcon) {
                // A tap requests the opposite mode: with `isEdit` false it calls
                // `onModeChange(true)`. The icon only changes once the caller recomposes with the
                // new value.
                IconButton(
                    modifier = Modifier.testTag("mode"),
                    onClick = { onModeChange(!isEdit) },
                ) {
                    // The drawable is chosen by a literal resource ID, one ID for edit mode and
                    // another otherwise.
                    Icon(
                        painter = painterResource(id = if (isEdit) 2131231196 else 2131231200),
                        contentDescription = "editIcon"
                    )
                }
            }
        }
    )
}
