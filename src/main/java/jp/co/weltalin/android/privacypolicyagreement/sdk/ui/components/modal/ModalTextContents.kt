/*
 * Draws a list of content entries in their given order, stacked top to bottom in a full-width
 * column with the surface color and 16dp padding. Each entry is sent to its own composable based
 * on its type. Headline, text and link entries pass only their value string, and a spacer entry
 * passes nothing.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.ExpandTextView
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.HeadlineContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.LinkContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.SpacerContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.TextContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse

@Composable
internal fun ModalTextContents(contents: List<ContentsResponse.MainContent>) {
    Surface {
        Column(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty list still draws the padded surface column with nothing inside it. Any type
            // not matched below falls into the empty else branch and draws nothing.
            contents.forEach { mainContent ->
                when (mainContent.type) {
                    ContentType.HEADLINE -> HeadlineContent(mainContent.value)
                    ContentType.TEXT -> TextContent(mainContent.value)
                    ContentType.LINK -> LinkContent(mainContent.value)
                    ContentType.SPACER -> SpacerContent()
                    // The expandable view receives the whole entry rather than only its value,
                    // unlike the branches above.
                    ContentType.EXPAND -> ExpandTextView(mainContent)
                    else -> {}
                }
            }
        }
    }
}
