/*
 * Holds two composable lambdas as fields of one object, each created once through
 * androidx.compose.runtime.internal.b_2.c with a fixed integer key and the flag false. lambda1
 * wraps the existing instance of `ComposableSingletons$QuickInfoPanelContainerKt$1`. lambda2
 * builds an outer row tagged "temperature" that holds the label "現在" and a nested row with "23"
 * and "℃". Both rows are set up by the same sequence of composer calls, and the closing calls at
 * the end of lambda2 mirror those openings.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.f0_2
import androidx.compose.foundation.layout.h0_2
import androidx.compose.material3.TextKt
import androidx.compose.runtime.a3_2
import androidx.compose.runtime.e_2
import androidx.compose.runtime.g_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.p_2
import androidx.compose.runtime.y1_2
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.a0_2
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.text.font.t_2

import h1.h_2
import h1.v_2

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

import typography.AppTypography

public final object `ComposableSingletons$QuickInfoPanelContainerKt` {
  /**
   * Reuses a prebuilt lambda instance rather than an inline body, so this field carries only its
   * key 360496440 and the flag.
   */
  public val lambda1: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    360496440, false, `ComposableSingletons$QuickInfoPanelContainerKt$1`.INSTANCE) as Function2<g_2, Int, Unit>

  public val lambda2: Function2<g_2, Int, Unit> = androidx.compose.runtime.internal.b_2.c(
    -1803941066, false) { composer: g_2, changed: Int ->
      if (!((changed and 0b1011) == 0b0010 && composer.i())) {
        // The body is reached unless the masked changed bits are exactly 0b0010 and composer.i()
        // returns true; for changed = 2 with composer.i() true, composer.K() runs instead. The
        // i_2.U call here and i_2.T at the end run only while i_2.I() is true.
        if (i_2.I()) {
          i_2.U(-1803941066, changed, -1, "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelContainerKt.lambda-2.<anonymous> (QuickInfoPanelContainer.kt:116)")
        }

        // The outer row uses spacing from h_2.h(2), while the inner row uses h_2.h(1); both take
        // alignment.j() and alignment.a().
        val arrangement: Arrangement = Arrangement.a
        val spacing: Float = h_2.h(2)
        val alignment: androidx.compose.ui.b_2.a_2 = androidx.compose.ui.b_2.a
        val horizontalArrangement: Arrangement.e_2 = arrangement.n(spacing, alignment.j())
        val verticalAlignment: androidx.compose.ui.b_2.c_2 = alignment.a()
        val modifierCompanion: androidx.compose.ui.f_2.a_2 = androidx.compose.ui.f_2.a
        val modifier: androidx.compose.ui.f_2 = TestTagKt.a(modifierCompanion, "temperature")
        // Outer row: label followed by the temperature value row
        composer.z(693286680)
        val rowMeasurePolicy: a0_2 = f0_2.a(horizontalArrangement, verticalAlignment, composer, 54)
        composer.z(-1323940314)
        // The hash and local map are read before the node exists because the updater writes them
        // into it below.
        val compositeKeyHash: Int = e_2.a(composer, 0)
        val localMap: p_2 = composer.p()
        val nodeCompanion: ComposeUiNode.Companion = ComposeUiNode.D
        val factory: Function0<ComposeUiNode> = nodeCompanion.a()
        val content: Function3<y1_2<ComposeUiNode>, g_2, Int, Unit> = LayoutKt.b(modifier)
        if (composer.j() !is androidx.compose.runtime.d_2) {
          e_2.c()
        }

        composer.F()
        // composer.f() chooses the path, and only the composer.J branch receives the factory.
        if (composer.f()) {
          composer.J(factory)
        } else {
          composer.q()
        }

        val updater: g_2 = a3_2.a(composer)
        a3_2.b(updater, rowMeasurePolicy, nodeCompanion.e())
        a3_2.b(updater, localMap, nodeCompanion.g())
        val setCompositeKeyHash = nodeCompanion.b()
        // The hash is written only when updater.f() is true or the stored value differs: a stored
        // 17 against a new 42 triggers r(42) and m(42, setter), while equal values skip both.
        if (updater.f() || updater.A() != compositeKeyHash) {
          updater.r(compositeKeyHash)
          updater.m(compositeKeyHash, setCompositeKeyHash)
        }

        content.invoke(y1_2.a(y1_2.b(composer)), composer, 0)
        composer.z(2058660585)
        val rowScope: h0_2 = h0_2.a
        val labelStyle: androidx.compose.ui.text.a0_2 = AppTypography.captionStyle()
        val appTheme = AppTheme
        // The label takes its color positionally and its style from AppTypography.captionStyle(),
        // ending with 65530. The two calls below leave that slot 0L, put the color inside the
        // style and end with 65534.
        TextKt.b("現在", null, appTheme.colors(composer, 6).textColor(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 6, 0, 65530)
        val valueArrangement: Arrangement.e_2 = arrangement.n(h_2.h(1), alignment.j())
        val valueAlignment: androidx.compose.ui.b_2.c_2 = alignment.a()
        // Inner row: temperature number and unit
        composer.z(693286680)
        val valueMeasurePolicy: a0_2 = f0_2.a(valueArrangement, valueAlignment, composer, 54)
        composer.z(-1323940314)
        val valueKeyHash: Int = e_2.a(composer, 0)
        val valueLocalMap: p_2 = composer.p()
        val valueFactory: Function0<ComposeUiNode> = nodeCompanion.a()
        // The inner row gets the untagged modifierCompanion, so only the outer row carries
        // "temperature".
        val valueContent: Function3<y1_2<ComposeUiNode>, g_2, Int, Unit> = LayoutKt.b(modifierCompanion)
        if (composer.j() !is androidx.compose.runtime.d_2) {
          e_2.c()
        }

        composer.F()
        if (composer.f()) {
          composer.J(valueFactory)
        } else {
          composer.q()
        }

        val valueUpdater: g_2 = a3_2.a(composer)
        a3_2.b(valueUpdater, valueMeasurePolicy, nodeCompanion.e())
        a3_2.b(valueUpdater, valueLocalMap, nodeCompanion.g())
        val setValueKeyHash = nodeCompanion.b()
        if (valueUpdater.f() || valueUpdater.A() != valueKeyHash) {
          valueUpdater.r(valueKeyHash)
          valueUpdater.m(valueKeyHash, setValueKeyHash)
        }

        valueContent.invoke(y1_2.a(y1_2.b(composer)), composer, 0)
        composer.z(2058660585)
        // The number takes size and line height from 14, and the unit uses 12 for both. They share
        // the weight fontWeights.a() and the alignment textAligns.e().
        val numberFontSize: Long = v_2.e(14)
        val numberLineHeight: Long = v_2.e(14)
        val fontWeights: t_2.a_2 = t_2.b
        val numberFontWeight: t_2 = fontWeights.a()
        val numberColor: Long = appTheme.colors(composer, 6).textColor()
        val textAligns: androidx.compose.ui.text.style.h_2.a_2 = androidx.compose.ui.text.style.h_2.b
        val numberAlign: Int = textAligns.e()
        TextKt.b("23", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          androidx.compose.ui.text.a0_2(numberColor, numberFontSize, numberFontWeight, null, null, null, null, 0L, null, null, null, 0L, null,
            null, null, numberAlign, 0, numberLineHeight, null, null, null, 0, 0, null, 16613368, null), composer, 6, 0, 65534)
        val unitFontSize: Long = v_2.e(12)
        val unitLineHeight: Long = v_2.e(12)
        val unitFontWeight: t_2 = fontWeights.a()
        val unitColor: Long = appTheme.colors(composer, 6).textColor()
        val unitAlign: Int = textAligns.e()
        TextKt.b("℃", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          androidx.compose.ui.text.a0_2(unitColor, unitFontSize, unitFontWeight, null, null, null, null, 0L, null, null, null, 0L,
            null, null, null, unitAlign, 0, unitLineHeight, null, null, null, 0, 0, null, 16613368, null), composer, 6, 0, 65534)
        // The closing calls run in reverse of the openings: R, t, R, R ends the inner row, and the
        // same four end the outer one. That gives six R calls for the six composer.z calls and two
        // t calls for the two composer.F calls.
        composer.R()
        composer.t()
        composer.R()
        composer.R()
        composer.R()
        composer.t()
        composer.R()
        composer.R()
        if (i_2.I()) {
          i_2.T()
        }
      } else {
        composer.K()
      }
    } as Function2<g_2, Int, Unit>
}
