/*
 * Holds Compose lambdas as vals in nested objects, one object per consuming screen, so each lambda
 * is built once when its object initializes and the same instance is returned on every read. The
 * sample vals compose the others: sampleAppBar passes navigationButton, actionButton and
 * sampleTitle, and those buttons pass navigationIcon and actionIcon as their content. Every
 * pull-to-refresh lambda receives a RefreshIndicatorState and ignores it.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.d
import androidx.compose.foundation.layout.h
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import h1.v_2
import jp.co.weltalin.android.yjtop.common.ui.ResourceText
import jp.co.weltalin.android.yjtop.common.ui.UiResources
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.defaultSkinTint
import jp.co.weltalin.android.yjtop.kisekae.composable.skinBackground

// Shared composable lambdas used by ErrorScreen, YJTopAppBar and PullToRefreshIndicator.
object ComposableSingletons {
    object ErrorScreenKt {
        /**
         * The RowScope receiver lets this lambda be used as the content slot of a row-based
         * button. Its text colour is read from AppTheme, so it follows the current theme. Its font
         * size is a dimension resource converted with dimenSp.
         */
        val restartButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(id = com.yahoo.sapi2.R.string.sapi2_restart_btn),
                color = AppTheme.colors.textColor,
                fontSize = dimensionResource(id = 2131165353).dimenSp(),
                fontWeight = FontWeight.a()
            )
        }

        /**
         * Builds a complete ErrorScreen from a ResourceText tagged UiResources.Error. Its button
         * click handler is empty, so pressing the restart button changes nothing.
         */
        val errorScreenSample: @Composable () -> Unit = {
            ErrorScreen(
                errorUiState = ResourceText(UiResources.Error, com.yahoo.sapi2.R.string.sapi2_error_unknown, true),
                onButtonClick = {})
        }
    }

    object YJTopAppBarKt {
        /**
         * Renders nothing, for slots that take a lambda but should stay blank.
         */
        val emptyContent: @Composable () -> Unit = {
        }

        val navigationIcon: @Composable () -> Unit = {
            Icon(
                l0.a_2.a(j0.b_2.a),
                contentDescription = null
            )
        }

        /**
         * Empty like emptyContent, but with a RowScope receiver so it fits row-shaped action
         * slots.
         */
        val emptyActions: @Composable RowScope.() -> Unit = {
        }

        val sampleTitle: @Composable () -> Unit = {
            Text(
                text = "YJTopAppBar",
                style = TextStyle(
                    color = AppTheme.colors.titleColor,
                    fontSize = v_2.e(18),
                    lineHeight = v_2.e(24),
                    fontWeight = FontWeight.d()
                )
            )
        }

        /**
         * Vals in an object initialize in declaration order, so navigationIcon must stay above
         * this line; moving it below would pass an uninitialized null as the content.
         */
        val navigationButton: @Composable () -> Unit = {
            IconButton(
                onClick = {},
                content = navigationIcon
            )
        }

        val actionIcon: @Composable () -> Unit = {
            Icon(
                l0.b_2.a(j0.b_2.a),
                contentDescription = null
            )
        }

        /**
         * Matches navigationButton except for its RowScope receiver and its icon. It also relies
         * on actionIcon being declared earlier.
         */
        val actionButton: @Composable RowScope.() -> Unit = {
            IconButton(
                onClick = {},
                content = actionIcon
            )
        }

        /**
         * The background comes from the skin entry HOME_HEADER_SEARCH_ROOT, with
         * AppTheme.colors.background as the fallback.
         */
        val sampleAppBar: @Composable () -> Unit = {
            YJTopAppBar(
                modifier = Modifier.skinBackground(
                    key = Skin.ViewName.HOME_HEADER_SEARCH_ROOT,
                    default = AppTheme.colors.background
                ),
                navigationButtonContent = navigationButton,
                actionButtonContent = actionButton,
                skinTint = defaultSkinTint(),
                titleContent = sampleTitle
            )
        }
    }

    object PullToRefreshIndicatorKt {

        val emptyIndicator: @Composable (RefreshIndicatorState) -> Unit = { _ ->
        }

        /**
         * The three sample-text lambdas are identical but are separate instances.
         */
        val firstSampleText: @Composable (RefreshIndicatorState) -> Unit = { _ ->
            Text("サンプルテキスト")
        }

        val secondSampleText: @Composable (RefreshIndicatorState) -> Unit = { _ ->
            Text("サンプルテキスト")
        }

        val thirdSampleText: @Composable (RefreshIndicatorState) -> Unit = { _ ->
            Text("サンプルテキスト")
        }

        /**
         * Draws the same three lines whatever state is passed in.
         */
        val refreshingContent: @Composable (RefreshIndicatorState) -> Unit = { _ ->
            Column(
                modifier = Modifier
                    .h()
                    .d()
                    .background(Color.b()),
                verticalArrangement = Arrangement.b(),
                horizontalAlignment = Alignment.f()
            ) {
                Text("リフレッシュ中: 1")
                Text("リフレッシュ中: 2")
                Text("リフレッシュ中: 3")
            }
        }
    }
}
