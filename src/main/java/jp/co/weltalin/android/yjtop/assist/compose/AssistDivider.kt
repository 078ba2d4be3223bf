/*
 * Draws a full-width rule 1 dp tall after the caller's modifier. Padding comes before background,
 * so the fixed color fills only the top 0.5 dp.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

@Composable
fun AssistDivider(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .padding(bottom = 0.5.dp)
            .background(color = colorResource(id = 2131100551))
    )
}
