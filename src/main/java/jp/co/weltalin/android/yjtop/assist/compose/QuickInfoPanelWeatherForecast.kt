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
import jp.co.weltalin.android.yjtop.assist.AssistInfo
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import typography.TextStyles

@Composable
fun QuickInfoPanelWeatherForecast(
    item: AssistInfo.WeatherInfo.WeatherState,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Header and content branch on the same state. Loaded shows the temperature and hourly cells.
    // Failed shows a header without a temperature, plus the error body. Any other state leaves
    // both slots empty.
    QuickInfoPanelContainer(
        header = {
            when (item) {
                is AssistInfo.WeatherInfo.WeatherState.Loaded -> QuickInfoPanelWeatherForecastHeader(item.currentTemperature())
                is AssistInfo.WeatherInfo.WeatherState.Failed -> QuickInfoPanelWeatherForecastHeader(null)
                else -> Unit
            }
        },
        content = {
            when (item) {
                is AssistInfo.WeatherInfo.WeatherState.Loaded -> QuickInfoPanelWeatherForecastContents(item.hours())
                is AssistInfo.WeatherInfo.WeatherState.Failed -> QuickInfoPanelError()
                else -> Unit
            }
        },
        modifier = modifier,
        onClick = onClick,
    )
}

@Composable
private fun QuickInfoPanelWeatherForecastHeader(
    temperature: String?,
) {
    QuickInfoPanelHeader(
        "天気",
    ) {
        // A null or empty temperature hides the whole "現在 …℃" row, so the header shows only the
        // title. Failed always passes null.
        if (!temperature.isNullOrEmpty()) {
            // Bottom alignment keeps the caption, the 14sp value and the 12sp unit on one bottom
            // edge, even though their sizes differ.
            Row(
                modifier = Modifier
                    .testTag("temperature"),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(text = "現在", style = TextStyles.caption(), color = AppTheme.colors.onSurface)
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(1.dp, Alignment.Start),
                ) {
                    Text(
                        text = temperature,
                        style = TextStyle(
                            color = AppTheme.colors.onSurface,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Start,
                            lineHeight = 14.sp,
                        )
                    )
                    Text(
                        text = "℃",
                        style = TextStyle(
                            color = AppTheme.colors.onSurface,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Start,
                            lineHeight = 12.sp,
                        )
                    )
                }
            }
        }
    }
}

@Composable
private fun QuickInfoPanelWeatherForecastContents(
    hours: List<AssistInfo.WeatherInfo.WeatherState.Loaded.HourForecast>,
) {
    Row(
        modifier = Modifier
            .padding(vertical = 4.dp)
            .testTag("weatherForecastContents"),
        horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        // One cell per forecast entry, in list order. An empty list leaves an empty row that still
        // takes its 4dp vertical padding.
        for (hourForecast in hours) {
            QuickInfoPanelWeatherForecastCell(hourForecast)
        }
    }
}

@Composable
private fun QuickInfoPanelWeatherForecastCell(
    hours: AssistInfo.WeatherInfo.WeatherState.Loaded.HourForecast,
) {
    Column(
        modifier = Modifier
            .background(
                color = AppTheme.extendedColors.weather.cellBackground,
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
            // Font padding is off and the line box is pinned to 16sp and centred. The hour label's
            // height then comes from lineHeight alone, not from font metrics.
            Text(
                text = hours.time(),
                style = TextStyle(
                    color = AppTheme.colors.onSurfaceVariant,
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
                color = AppTheme.colors.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = TextStyles.unitLabel(),
            )
        }
        // The fixed 36x32dp box minus 6dp top and bottom padding leaves 20dp of height for the
        // icon. Every cell therefore gets the same icon area, whatever the image size.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .width(36.dp)
                .height(32.dp)
                .padding(vertical = 6.dp),
        ) {
            // Placeholder and error use the same drawable, so a failed icon load looks the same as
            // one still loading.
            AsyncImage(
                model = hours.iconName(),
                contentDescription = "Weather Icon",
                placeholder = painterResource(id = AppTheme.placeholderDrawable),
                error = painterResource(id = AppTheme.placeholderDrawable),
                // Precipitation hours get a tinted icon
                colorFilter = if (hours.isPrecipitation) ColorFilter.tint(AppTheme.extendedColors.weather.iconTint) else null,
            )
        }
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The value and its unit share the precipitation-based colour, so in a precipitation
            // hour both turn to the error colour together.
            Text(
                text = hours.temperature(),
                style = TextStyle(
                    color = hours.isPrecipitation.textColor(),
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
                color = hours.isPrecipitation.textColor(),
                style = TextStyles.unitLabel()
            )
        }
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Center,
        ) {
            // This uses the same 13sp/19sp style and colour rule as the temperature row, so the
            // two value rows match in height and colour.
            Text(
                text = hours.precipitation(),
                style = TextStyle(
                    color = hours.isPrecipitation.textColor(),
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
                color = hours.isPrecipitation.textColor(),
                style = TextStyles.unitLabel()
            )
        }
    }
}

/**
 * true maps to the error colour and false to onSurface. The temperature and precipitation values
 * and their units in each cell all use it.
 */
@Composable
private fun Boolean.textColor(): Color {
    return if (this) AppTheme.colors.error else AppTheme.colors.onSurface
}
