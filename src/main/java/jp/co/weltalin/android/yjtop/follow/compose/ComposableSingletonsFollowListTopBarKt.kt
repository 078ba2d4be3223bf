/*
 * Supplies the follow list top bar's title text, back-arrow icon and a preview as composable
 * lambdas that are held in an object, so each is built once and reused.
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
 * The title is 18sp text on a 24sp line height. The back icon has a Japanese content description
 * for accessibility services. previewLambda passes an empty onClickBack, so back taps in the
 * preview do nothing.
 */
internal object ComposableSingletonsFollowListTopBarKt {

    /**
     * Lambda-1
     *
     * FollowListTopBar：タイトル領域
     */
    val titleLambda: @Composable () -> Unit = {
        Text(
            text = "フォローリスト",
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
     * FollowListTopBar：戻るアイコン
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_black_24x24_back_arrow
            ),
            contentDescription = "前に戻る",
        )
    }

    /**
     * Lambda-3
     *
     * FollowListTopBarからプレビューする
     */
    val previewLambda: @Composable () -> Unit = {
        followListTopBar(
            onClickBack = {}
        )
    }
}
