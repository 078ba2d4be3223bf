/*
 * Holds two fixed button labels, each a RowScope composable lambda that draws a single Text, so
 * one shared instance can serve as a button's content.
 */
package jp.co.weltalin.android.yjtop.assist.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletons {

    /**
     * Each val is created once, when this object is first used.
     */
    internal object AssistScreenKt {

        /**
         * ボタン (更新) に表示するコンポーザブルをラムダ化
         */
        val updateButtonLambda: @Composable RowScope.() -> Unit = {
            Text(text = "更新")
        }

        /**
         * ボタン (その他ページに遷移) に表示するコンポーザブルをラムダ化
         */
        val otherPageButtonLambda: @Composable RowScope.() -> Unit = {
            Text(text = "その他ページに遷移")
        }
    }
}
