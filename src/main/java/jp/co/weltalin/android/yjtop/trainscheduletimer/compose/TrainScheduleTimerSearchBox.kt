/*
 * Renders a station-name search bar: an outer surface-colored row wraps a rounded input row that
 * holds a search icon, a thin vertical divider and a single-line text field. Typed text lives in
 * remembered local state seeded from the view model's searchWord, and nothing here writes back to
 * the view model. Pressing the keyboard's search key hands the current text to onSearch and then
 * clears focus. A placeholder is drawn over the field while the text is empty. Each piece carries
 * a test tag so UI tests can find it.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trainscheduletimer.TrainScheduleTimerSearchStationViewModel

/**
 * 検索ボックス
 */
@Composable
fun TrainScheduleTimerSearchBox(
    viewModel: TrainScheduleTimerSearchStationViewModel,
    onSearch: (String) -> Unit,
) {
    // The outer row pads 12dp on each side and 16dp on top but adds no bottom padding. Inside, the
    // input row measures its height with IntrinsicSize.Min, so the divider's fillMaxHeight
    // stretches only to the height of the tallest child rather than to the whole available space.
    Row(
        modifier = Modifier
            .background(
                color = AppTheme.colors.surface
            )
            .padding(start = 12.dp, top = 16.dp, end = 12.dp),
    ) {
        // Input
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(
                    shape = RoundedCornerShape(4.dp),
                    color = AppTheme.colors.background
                )
                .padding(start = 9.dp, top = 12.dp, end = 9.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // remember has no key, so viewModel.searchWord is read only on first composition;
            // later changes to it do not reset the field. Edits stay in this local state, and the
            // text reaches the caller only through onSearch.
            var textFieldState by remember {
                mutableStateOf(viewModel.searchWord)
            }

            // The focus manager is read during composition so the search-key lambda can use it
            // later. Clearing focus removes the cursor from the field, which usually also
            // dismisses the soft keyboard.
            val focusManager = LocalFocusManager.current

            // 検索アイコン
            Icon(
                painter = painterResource(R.drawable.train_schedule_timer_search_icon),
                contentDescription = "searchIcon",
                modifier = Modifier
                    .size(24.dp)
                    .testTag("searchIcon"),
                tint = colorResource(R.color.train_schedule_timer_search_icon_tint)
            )
            // 区切り線
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(1.dp)
                    .testTag("divider"),
                color = AppTheme.colors.border
            )

            // 入力フィル
            Box(
                modifier = Modifier
                    .weight(1.0f)
                    .testTag("inputField"),
            ) {
                // onValueChange stores every keystroke as typed, with no trimming or filtering.
                // onSearch therefore receives exactly what the user entered, including an empty
                // string or leading and trailing spaces. singleLine together with ImeAction.Search
                // makes the keyboard show a search key instead of inserting newlines. onSearch
                // runs before focus is cleared.
                BasicTextField(
                    value = textFieldState,
                    onValueChange = { textFieldState = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("textField"),
                    textStyle = LocalTextStyle.current.copy(
                        color = AppTheme.colors.textPrimary,
                        fontSize = 14.sp,
                        textDecoration = TextDecoration.None
                    ),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        imeAction = ImeAction.Search,
                    ),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            onSearch(textFieldState)
                            focusManager.clearFocus()
                        },
                    ),
                    cursorBrush = SolidColor(value = AppTheme.colors.primary),
                    singleLine = true
                )
                // The placeholder is drawn after the field in the same Box, so it stacks over the
                // field's start. It shows only when the length is zero, so a single typed space
                // hides it. If searchWord is non-empty on first composition, the placeholder never
                // appears until the field is cleared.
                if (textFieldState.isEmpty()) {
                    // The placeholder uses the same 14sp size as the field's text style, so it
                    // sits where the typed text will appear.
                    Text(
                        text = "駅名を入力",
                        modifier = Modifier.testTag("placeholder"),
                        style = TextStyle(
                            color = AppTheme.colors.textSecondary,
                            fontWeight = FontWeight.Medium,
                            fontSize = 14.sp,
                            lineHeight = 20.sp
                        ),
                    )
                }
            }
        }
    }
}
