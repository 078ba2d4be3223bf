/*
 * Draws a top app bar with a bold title, a back arrow that calls the caller's onBack, and
 * background and bar colors taken from the skin helpers. It holds no state; the caller owns
 * navigation and only receives the click.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppBar
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.skinBackground
import jp.co.weltalin.android.yjtop.kisekae.composable.skinTopAppBarColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrainScheduleTimerHeader(
    title: String,
    onBack: () -> Unit
) {
    // The bar's background comes from the skin for the HOME_HEADER_SEARCH_ROOT view name, with the
    // theme's background color passed as the fallback.
    YJTopAppBar(
        title = {
            Text(
                text = title,
                style = TextStyle(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 24.sp
                )
            )
        },
        modifier = Modifier.skinBackground(
            viewName = Skin.ViewName.HOME_HEADER_SEARCH_ROOT,
            fallbackColor = AppTheme.colors.background
        ),
        navigationIcon = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The "back" test tag lets UI tests find this button, so renaming the tag affects
                // any test that looks it up.
                IconButton(
                    onClick = { onBack() },
                    modifier = Modifier.testTag("back")
                ) {
                    // With a null contentDescription, accessibility services get no label for this
                    // arrow.
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = null
                    )
                }
            }
        },
        colors = skinTopAppBarColors(),
    )
}
