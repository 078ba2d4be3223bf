/*
 * Composable building blocks for a modal's text body: plain paragraphs, bold headings, tappable
 * links and fixed vertical gaps. Each text atom takes an optional TextStyle, defaulting to
 * justified text with 21 sp line height, and always forces a 14 sp font size.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TextContent(text: String, style: TextStyle = defaultStyle) {
    // The explicit fontSize overrides any size in the passed style.
    Text(
        text = text,
        fontSize = 14.sp,
        style = style
    )
}

@Composable
fun HeadlineContent(text: String, style: TextStyle = defaultStyle) {
    Text(
        text = text,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        style = style
    )
}

@Composable
fun LinkContent(text: String, style: TextStyle = defaultStyle) {
    // The handler is read here, during composition, because the onClick lambda is not composable
    // and cannot read CompositionLocal values.
    val uriHandler = LocalUriHandler.current
    ClickableText(
        text = AnnotatedString(text),
        style = style.copy(
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            textDecoration = TextDecoration.Underline
        ),
        onClick = {
            // The link text itself is the URI that gets opened
            uriHandler.openUri(text)
        }
    )
}

@Composable
fun SpacerContent() {
    Spacer(
        modifier = Modifier.height(30.dp)
    )
}

/**
 * The font size is left unset here because each atom sets its own.
 */
private val defaultStyle = TextStyle(textAlign = TextAlign.Justify, lineHeight = 21.sp)
