/*
 * Holds three composable lambdas, each created once through
 * androidx.compose.runtime.internal.b_2.c with its own key, that call panel composables with fixed
 * literal values. lambda1 passes the title "ファイナンス" to QuickInfoPanelHeader. lambda2 calls
 * QuickInfoPanelFinance with a filled FinanceData, and lambda3 calls it with the Placeholder
 * state. Each body runs only when the changed mask and composer.i() allow it; otherwise
 * composer.K() is called.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.g_2
import androidx.compose.runtime.i_2

import jp.co.weltalin.android.yjtop.assist.AssistInfo

public final object `ComposableSingletons$QuickInfoPanelFinanceKt` {
  public val lambda1: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    -687746899, false) { composer: g_2, changed: Int ->
      if (!((changed and 0b1011) == 0b0010 && composer.i())) {
        if (i_2.I()) {
          i_2.U(-687746899, changed, -1, "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFinanceKt.lambda-1.<anonymous> (QuickInfoPanelFinance.kt:37)")
        }

        QuickInfoPanelHeader("ファイナンス", null, null, composer, 6, 6)
        if (i_2.I()) {
          i_2.T()
        }
      } else {
        composer.K()
      }
    } as Function2<g_2, Int, Unit>

  public val lambda2: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    -819792116, false) { composer: g_2, changed: Int ->
      if (!((changed and 0b1011) == 0b0010 && composer.i())) {
        if (i_2.I()) {
          i_2.U(-819792116, changed, -1,
              "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFinanceKt.lambda-2.<anonymous> (QuickInfoPanelFinance.kt:180)")
        }

        // The two items share the same formats, and each trailing int follows the sign of its
        // change text: -1 with "-123.45 (-1.23%)" and 1 with "+123.45 (+1.23%)". The modifier is
        // the bare companion, and the callback does nothing.
        QuickInfoPanelFinance(AssistInfo.Finance.State.FinanceData(
          "MM/DD HH:MM",
          AssistInfo.Finance.State.FinanceData.FinanceItem(
            "日経平均",
            "12,345.67",
            "-123.45 (-1.23%)",
            -1
          ),
          AssistInfo.Finance.State.FinanceData.FinanceItem(
            "NYダウ",
            "12,345.67",
            "+123.45 (+1.23%)",
            1
          )
        ), androidx.compose.ui.f_2.a, {}, composer, 432)

        if (i_2.I()) {
          i_2.T()
        }
      } else {
        composer.K()
      }
    } as Function2<g_2, Int, Unit>

  public val lambda3: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    1833272398, false) { composer: g_2, changed: Int ->
      if (!((changed and 0b1011) == 0b0010 && composer.i())) {
        if (i_2.I()) {
          i_2.U(1833272398, changed, -1,
              "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFinanceKt.lambda-3.<anonymous> (QuickInfoPanelFinance.kt:207)")
        }

        // Placeholder is passed as an object value, and the last argument is 438 rather than the
        // 432 used with FinanceData above.
        QuickInfoPanelFinance(AssistInfo.Finance.State.Placeholder, androidx.compose.ui.f_2.a, {}, composer, 438)

        if (i_2.I()) {
          i_2.T()
        }
      } else {
        composer.K()
      }
    } as Function2<g_2, Int, Unit>
}
