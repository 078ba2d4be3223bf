/*
 * Renders a collapsible block for one main content entry. A clickable row holding an arrow icon
 * and the headline toggles a saved expanded flag, and while that flag is true the entry's items
 * slide in below the row. The icon writes its measured width into a second state. Each item row
 * starts with a spacer of that width, so items line up under the headline text rather than under
 * the arrow.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentItemType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse

@Composable
internal fun ExpandTextView(main: ContentsResponse.MainContent) {
    // rememberSaveable keeps the open or closed choice across configuration changes, and the block
    // starts collapsed.
    val isExpanded = rememberSaveable { mutableStateOf(false) }
    // Measured icon width, used to indent the expanded items under the headline text
    val iconWidth = remember {
        // Holds zero until the icon's first layout writes its real width, which recomposes the
        // spacers. Plain remember means the width is measured again after recreation.
        mutableStateOf(0.dp)
    }

    // Needed to turn the icon's pixel width into Dp.
    val density = LocalDensity.current

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.clickable(
                onClick = {
                    isExpanded.setExpanded(value = !isExpanded.isExpanded())
                }
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                modifier = Modifier.onGloballyPositioned {
                    // The measured size is in pixels, so 48 px at density 2.0 becomes 24.dp. The
                    // callback runs after every layout, so the indent follows any change in icon
                    // size.
                    iconWidth.setIconWidth(value = density.run { it.size.width.toDp() })
                },
                imageVector =
                    if (isExpanded.isExpanded()) Icons.Filled.KeyboardArrowUp
                    else Icons.Filled.KeyboardArrowDown,
                contentDescription = "",
                tint = MaterialTheme.colorScheme.onSurface
            )
            HeadlineContent(main.value)
        }
        AnimatedVisibility(
            visible = isExpanded.isExpanded(),
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                main.items.forEach {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(modifier = Modifier.width(iconWidth.getIconWidth()))
                        // Any item type other than HEADLINE, LINK or TEXT still gets a row and
                        // spacer but draws nothing.
                        when (it.type) {
                            ContentItemType.HEADLINE -> HeadlineContent(it.value)

                            ContentItemType.LINK -> LinkContent(it.value)

                            ContentItemType.TEXT -> TextContent(it.value)

                            else -> {

                            }
                        }
                    }
                }
            }
        }
    }


}

/**
 * These wrappers only give reads and writes of the two states descriptive names.
 */
private inline fun MutableState<Boolean>.isExpanded(): Boolean = value

private inline fun MutableState<Boolean>.setExpanded(value: Boolean) {
    this.value = value
}

private inline fun MutableState<Dp>.getIconWidth(): Dp = value

private inline fun MutableState<Dp>.setIconWidth(value: Dp) {
    this.value = value
}
