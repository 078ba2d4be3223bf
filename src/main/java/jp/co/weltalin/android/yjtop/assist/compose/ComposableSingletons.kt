/*
 * Keeps fixed composable lambdas as vals on three singleton objects, so each lambda is created
 * once when its object initializes, and every later reference reads that same instance. None of
 * them reads outside state. Each one emits a set piece of UI, such as text, icons, error messages
 * or header variants with no-op callbacks, or emits nothing at all.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.i
import androidx.compose.foundation.layout.l
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lambdas take LazyItemScope as receiver, so they can only run as items inside a lazy list.
 */
object `ComposableSingletons$AssistScreenKt` {

    // Section title for the quick info block
    val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.i(16.dp))
        SectionTitle(Modifier, "\u30af\u30a4\u30c3\u30afinfo", null, 2131231162, false)
    }

    /**
     * Passes one fixed message string to AssistError and adds nothing else around it.
     */
    val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
        AssistError("\u30af\u30a4\u30c3\u30afinfo\u3092\u8868\u793a\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u6642\u9593\u3092\u304a\u3044\u3066\u304b\u3089\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002")
    }

    /**
     * Same message as lambda-2, held as a separate field, so callers that reference different
     * fields get distinct instances.
     */
    val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        AssistError("\u30af\u30a4\u30c3\u30afinfo\u3092\u8868\u793a\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u6642\u9593\u3092\u304a\u3044\u3066\u304b\u3089\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002")
    }
}

object `ComposableSingletons$LowerLayerHeaderKt` {

    /**
     * Header title text at 18.sp with a 24.sp line height; the weight comes from
     * FontWeight.Companion.d().
     */
    val `lambda-1`: @Composable () -> Unit = {
        Text(
            "\u30a2\u30b7\u30b9\u30c8",
            style = TextStyle(
                fontSize = 18.sp,
                fontWeight = FontWeight.Companion.d(),
                lineHeight = 24.sp
            )
        )
    }

    /**
     * Icon drawn from a fixed drawable id, with content description "notificationIcon" and a 24.dp
     * value passed through Modifier.l.
     */
    val `lambda-2`: @Composable () -> Unit = {
        Icon(painterResource(2131231251), "notificationIcon", Modifier.l(24.dp))
    }

    /**
     * Same shape as lambda-2, but with a different drawable id and the description "menuIcon".
     */
    val `lambda-3`: @Composable () -> Unit = {
        Icon(painterResource(2131231240), "menuIcon", Modifier.l(24.dp))
    }

    // Header with both flags on and no-op callbacks
    val `lambda-4`: @Composable () -> Unit = {
        LowerLayerHeader(true, true, {}, {})
    }

    // Header with both flags off and no-op callbacks
    val `lambda-5`: @Composable () -> Unit = {
        LowerLayerHeader(false, false, {}, {})
    }
}

/**
 * Holds a single composable that draws no UI.
 */
object `ComposableSingletons$QuickInfoPanelContainerKt` {

    /**
     * Empty body: any slot filled with it stays blank.
     */
    val `lambda-1`: @Composable () -> Unit = {}
}
