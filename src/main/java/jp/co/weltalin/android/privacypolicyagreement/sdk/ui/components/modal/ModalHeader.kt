/*
 * Renders a modal's header: the title from the header data in centered bold text, a fixed drawable
 * beneath it, and a large pale circle drawn behind both. Layout callbacks record the Box's
 * horizontal center and the title's bottom edge, both in root coordinates. The Canvas reads those
 * two values when it draws, placing the circle so that its lowest point sits 60dp under the title.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.privacypolicyagreement.sdk.R
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme.SdkColors
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse

@Composable
internal fun ModalHeader(
    header: ContentsResponse.Header,
) {
    // The radius is far larger than the header content, so the part of the circle that shows has a
    // shallow, wide curve.
    val circleRadius: Dp = 500.dp
    // Plain (non-state) positions captured during layout and read while drawing the circle
    var layoutCenterOffsetX = 0f
    var titleBottomOffsetY = 0f

    // Box children stack in order, so the Canvas declared first is painted underneath the Column's
    // title and image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .onGloballyPositioned { coordinates ->
                layoutCenterOffsetX = coordinates.boundsInRoot().center.x
            }
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val centerX = layoutCenterOffsetX
            // The center is lifted one radius above a point 60dp below the title, so the circle's
            // bottom lands there; e.g. at density 1 with the title bottom at 100px, centerY = 100
            // + 60 - 500 = -440 and the lowest point is -440 + 500 = 160.
            val centerY = titleBottomOffsetY + 60.dp.toPx() - circleRadius.toPx()
            drawCircle(
                color = Color(android.graphics.Color.parseColor("#ECF6FF")),
                radius = circleRadius.toPx(),
                center = Offset(centerX, centerY)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = header.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp)
                    .onGloballyPositioned { coordinates ->
                        titleBottomOffsetY = coordinates.boundsInRoot().bottom
                    },
                textAlign = TextAlign.Center,
                color = SdkColors.textPrimary(),
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
            )

            Image(
                painter = painterResource(id = R.drawable.modal_header_image),
                contentDescription = "Header Image",
                modifier = Modifier
                    .height(200.dp)
                    .padding(top = 10.dp, bottom = 14.dp),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
