/*
 * Renders the weather panel of a quick-info area from a QuickInfoItem.Weather. The public
 * composable chooses a header and a body from the item's state and hands both, with the modifier
 * and click handler, to QuickInfoPanelContainer. In the Data state, the header shows the current
 * temperature and the body shows one cell per hourly forecast. Each cell stacks the hour, an icon,
 * the temperature and the precipitation chance, and it greys the past hours through the
 * Boolean.textColor extension. The strings arrive already formatted from the item, and this code
 * only adds the fixed unit labels.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTextStyles
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * Decides only which header and body to show. The modifier and onClick go unchanged to
 * QuickInfoPanelContainer together with the two slot lambdas, so this function holds no click or
 * layout logic of its own.
 */
@Composable
fun QuickInfoPanelWeatherForecast(
    item: QuickInfoItem.Weather,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Header and content branch on the same state. Data shows the temperature and hourly cells.
    // Empty shows a header without a temperature, plus the error body.
    QuickInfoPanelContainer(
        header = {
            when (val state = item.state) {
                is QuickInfoItem.Weather.State.Data -> QuickInfoPanelWeatherForecastHeader(state.temperatureNow)
                QuickInfoItem.Weather.State.Empty -> QuickInfoPanelWeatherForecastHeader(null)
            }
        },
        content = {
            when (val state = item.state) {
                is QuickInfoItem.Weather.State.Data -> QuickInfoPanelWeatherForecastContents(state.hours)
                // This branch builds no hourly cells, and QuickInfoPanelError fills the whole
                // content slot.
                QuickInfoItem.Weather.State.Empty -> QuickInfoPanelError()
            }
        },
        modifier = modifier,
        onClick = onClick,
    )
}

/**
 * Puts the fixed title 天気 into QuickInfoPanelHeader and uses its additionalContent slot for the
 * current-temperature row.
 */
@Composable
private fun QuickInfoPanelWeatherForecastHeader(
    temperature: String?,
) {
    QuickInfoPanelHeader(
        "天気",
        additionalContent = {
        // A null or empty temperature hides the whole "現在 …℃" row, so the header shows only the
        // title. Empty always passes null.
        if (!temperature.isNullOrEmpty()) {
            // The test tag lets UI tests find this row and check that it is missing when the
            // temperature is null or empty.
            Row(
                modifier = Modifier
                    .testTag("temperature"),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(text = "現在", style = AppTextStyles.caption, color = AppTheme.colors.textPrimary)
                // The inner row gaps are 1dp, against 2dp after the caption, so the number and ℃
                // read as one unit. Bottom alignment sets the 12sp unit at the foot of the 14sp
                // number.
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(1.dp, Alignment.Start),
                ) {
                    // The line height equals the font size (14sp on 14sp), which keeps the line
                    // box tight so the bottom alignment makes the number and the unit flush.
                    Text(
                        text = temperature,
                        style = TextStyle(
                            color = AppTheme.colors.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Start,
                            lineHeight = 14.sp,
                        )
                    )
                    Text(
                        text = "℃",
                        style = TextStyle(
                            color = AppTheme.colors.textPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Start,
                            lineHeight = 12.sp,
                        )
                    )
                }
            }
        }
    })
}

/**
 * Makes one cell per entry, in list order, so an empty list gives an empty padded row. The cells
 * are centred with 2dp gaps, and this Row has no scroll modifier.
 */
@Composable
private fun QuickInfoPanelWeatherForecastContents(
    hours: List<QuickInfoItem.Weather.State.Data.Hour>,
) {
    Row(
        modifier = Modifier
            .padding(vertical = 4.dp)
            .testTag("weatherForecastContents"),
        horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        for (hourForecast in hours) {
            QuickInfoPanelWeatherForecastCell(hourForecast)
        }
    }
}

/**
 * The parameter is named hours but holds a single Hour. The column stacks four rows, and
 * SpaceBetween spreads them over the cell's height.
 */
@Composable
private fun QuickInfoPanelWeatherForecastCell(
    hours: QuickInfoItem.Weather.State.Data.Hour,
) {
    Column(
        modifier = Modifier
            .background(
                color = AppTheme.colors.backgroundTertiary,
                shape = RoundedCornerShape(4.dp),
            )
            .padding(
                horizontal = 1.dp,
                vertical = 4.dp,
            ),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // With font padding turned off and the text centred in its line, the 16sp line height
            // alone sets the height of the hour label.
            Text(
                text = hours.hour,
                style = TextStyle(
                    color = AppTheme.colors.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.None,
                    ),
                ),
            )
            Text(
                text = "時",
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                style = AppTextStyles.unitLabel,
            )
        }
        // The fixed 36dp by 32dp box, minus 6dp of padding above and below, leaves 20dp of height
        // for the icon. This keeps every cell's icon area the same size, whatever image loads.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .width(36.dp)
                .height(32.dp)
                .padding(vertical = 6.dp),
        ) {
            // Coil loads iconUrl. The same placeholder drawable is used while loading and on
            // failure, so a broken or slow URL still fills the icon slot.
            AsyncImage(
                model = hours.iconUrl,
                contentDescription = "Weather Icon",
                placeholder = painterResource(id = AppTheme.placeholderImage),
                error = painterResource(id = AppTheme.placeholderImage),
                // Past hours get a greyed icon
                colorFilter = if (hours.isPast) ColorFilter.tint(AppTheme.colors.textDisabled) else null,
            )
        }
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The value and its unit share the past-hour colour, so in a past hour both turn grey
            // together.
            Text(
                text = hours.temperature,
                style = TextStyle(
                    color = hours.isPast.textColor(),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.None,
                    ),
                ),
            )
            Text(
                text = "℃",
                color = hours.isPast.textColor(),
                style = AppTextStyles.unitLabel
            )
        }
        // The precipitation value is shown exactly as given, followed by a fixed percent sign. It
        // uses the same 13sp style and past-hour colour as the temperature row.
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(
                text = hours.probPrecip,
                style = TextStyle(
                    color = hours.isPast.textColor(),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.None,
                    ),
                ),
            )
            Text(
                text = "%",
                color = hours.isPast.textColor(),
                style = AppTextStyles.unitLabel
            )
        }
    }
}

/**
 * true (a past hour) maps to the disabled grey and false to the primary text colour. The
 * temperature and precipitation values and their units in each cell all use it.
 */
@Composable
private fun Boolean.textColor(): Color {
    // The colours are read from AppTheme when the function is called, so the result follows the
    // current theme.
    return if (this) AppTheme.colors.textDisabled else AppTheme.colors.textPrimary
}
