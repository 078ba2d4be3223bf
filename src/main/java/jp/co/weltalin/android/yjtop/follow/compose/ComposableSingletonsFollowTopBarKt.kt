/*
 * Supplies the follow top bar's title text, help icon and a preview as composable lambdas that are
 * held in an object, so each is built once and reused.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R

/**
 * The title shares its 18sp size and 24sp line height with the follow list title. The help icon
 * has a Japanese content description for accessibility services. previewLambda passes an empty
 * onClickHelp, so help taps in the preview do nothing.
 */
internal object ComposableSingletonsFollowTopBarKt {

    /**
     * Lambda-1
     *
     * FollowTopBar：タイトル
     */
    val titleLambda: @Composable () -> Unit = {
        Text(
            text = "フォロー",
            style = TextStyle(
                fontSize = 18.sp,
                lineHeight = 24.sp,
                fontWeight = FontWeight.Companion.d(),
            ),
        )
    }

    /**
     * Lambda-2
     *
     * FollowTopBar：ヘルプアイコン
     */
    val helpIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_follow_help_24
            ),
            contentDescription = "ヘルプアイコン",
        )
    }

    /**
     * Lambda-3
     *
     * FollowTopBar プレビュー
     */
    val previewLambda: @Composable () -> Unit = {
        FollowTopBar(
            onClickHelp = {},
        )
    }
}
