/*
 * Holds three composable lambdas, each created once through
 * androidx.compose.runtime.internal.b_2.c with its own key, and each run only when the changed
 * mask and composer.i() allow it. lambda1 passes a fixed title to QuickInfoPanelHeader. lambda2
 * and lambda3 call quickInfoPanelFortune with FortuneResult values built from literal strings, two
 * booleans and the R.drawable.assist__fortune_img_horoscope resource, along with the bare modifier
 * companion and a callback that does nothing.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.g_2
import androidx.compose.runtime.i_2

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistInfo

public final object `ComposableSingletons$QuickInfoPanelFortuneKt` {
  public val lambda1: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    140851277, false) { composer: g_2, changed: Int ->
      if (!((changed and 0b1011) == 0b0010 && composer.i())) {
        if (i_2.I()) {
          i_2.U(140851277, changed, -1,
              "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFortuneKt.lambda-1.<anonymous> (QuickInfoPanelFortune.kt:41)")
        }

        QuickInfoPanelHeader("LINE 占い", null, null, composer, 6, 6)
        if (i_2.I()) {
          i_2.T()
        }
      } else {
        composer.K()
      }
    } as Function2<g_2, Int, Unit>

  public val lambda2: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    1983063596, false) { composer: g_2, changed: Int ->
      if (!((changed and 0b1011) == 0b0010 && composer.i())) {
        if (i_2.I()) {
          i_2.U(1983063596, changed, -1,
              "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFortuneKt.lambda-2.<anonymous> (QuickInfoPanelFortune.kt:191)")
        }

        // The first three strings, the first boolean and the image are identical in lambda3; only
        // the long fourth string and the second boolean differ.
        quickInfoPanelFortune(AssistInfo.Fortune.State.FortuneResult(
          "3.5",
          "3位",
          "おとめ座",
          "１２３４５６７８９０壱弐参四伍最大2行",
          true,
          false,
          R.drawable.assist__fortune_img_horoscope
        ), androidx.compose.ui.f_2.a, {}, composer, 432)

        if (i_2.I()) {
          i_2.T()
        }
      } else {
        composer.K()
      }
    } as Function2<g_2, Int, Unit>

  public val lambda3: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    642521932, false) { composer: g_2, changed: Int ->
      if (!((changed and 0b1011) == 0b0010 && composer.i())) {
        if (i_2.I()) {
          i_2.U(642521932, changed, -1,
              "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFortuneKt.lambda-3.<anonymous> (QuickInfoPanelFortune.kt:212)")
        }

        // This call matches lambda2 except that the fourth string gains seven more full-width
        // digits and the second boolean is true. The two calls therefore differ in exactly those
        // two values.
        quickInfoPanelFortune(AssistInfo.Fortune.State.FortuneResult(
          "3.5",
          "3位",
          "おとめ座",
          "１２３４５６７８９０壱弐参四伍最大2行１２３４５６７",
          true,
          true,
          R.drawable.assist__fortune_img_horoscope
        ), androidx.compose.ui.f_2.a, {}, composer, 432)

        if (i_2.I()) {
          i_2.T()
        }
      } else {
        composer.K()
      }
    } as Function2<g_2, Int, Unit>
}
