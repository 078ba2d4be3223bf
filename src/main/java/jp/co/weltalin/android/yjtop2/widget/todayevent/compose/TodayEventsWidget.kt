/*
 * Shows the count of today's events in a home-screen widget and redraws it whenever the calendar
 * widget's shared preferences change. provideGlance opens that preferences file and turns it into
 * a flow of TodayEventsUiState through a change listener. It collects the flow as Compose state,
 * so Contents recomposes with each new value. Contents turns each state into a label and a text
 * size with formatCount and getTextSize, and a tap on the widget starts
 * TodayEventsWidgetLoggingActivity.
 */
package jp.co.weltalin.android.yjtop2.widget.todayevent.compose

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.material3.ColorProviders
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarWidgetRepository
import jp.co.weltalin.android.yjtop2.R
import jp.co.weltalin.android.yjtop2.widget.todayevent.TodayEventsUiState
import jp.co.weltalin.android.yjtop2.widget.todayevent.TodayEventsWidgetLoggingActivity
import palette.BrandPalette
import theme.ThemeColors
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class TodayEventsWidget : GlanceAppWidget() {

    /**
     * With SizeMode.Single the layout is composed once, at the widget's minimum size, which fits
     * the fixed 142 by 52 dp boxes that Contents draws.
     */
    override val sizeMode = SizeMode.Single

    @SuppressLint("IfInCompose")
    @Composable
    fun Contents(
        modifier: GlanceModifier = GlanceModifier,
        state: TodayEventsUiState
    ) {
        // The logged-out label is drawn at 11.sp and every other state at 14.sp, as chosen by
        // getTextSize.
        val textSize = getTextSize(state)
        // Fixes the content area at 142 by 52 dp and makes all of it tappable. The 8 dp end
        // padding leaves a gap to the right of the calendar background.
        Box(
            modifier = modifier
                .width(142.dp)
                .height(52.dp)
                .padding(end = 8.dp)
                .clickable(getClickAction())
        ) {
            // This 44 dp row sits inside the 52 dp box. Its background is the calendar drawable
            // tinted with primaryContainer, so its colour follows whichever scheme GlanceTheme
            // supplies.
            Row(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(
                        ImageProvider(R.drawable.uni_calendar),
                        colorFilter = ColorFilter.tint(GlanceTheme.colors.primaryContainer)
                    )
                    .padding(start = 6.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Has no content, so only its 24 dp stacks drawable shows, tinted with the theme's
                // primary colour.
                Box(
                    modifier = GlanceModifier
                        .size(24.dp)
                        .background(
                            ImageProvider(R.drawable.uni_stacks),
                            colorFilter = ColorFilter.tint(GlanceTheme.colors.primary)
                        ),
                    contentAlignment = Alignment.Center
                ) {}
                Box(
                    modifier = GlanceModifier.fillMaxWidth().fillMaxHeight(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // With maxLines = 1 a label longer than the row is cut off instead of wrapping
                    // onto a second line.
                    Text(
                        text = formatCount(state),
                        modifier = modifier.padding(start = 4.dp),
                        style = TextStyle(
                            color = GlanceTheme.colors.secondary,
                            fontSize = textSize,
                            fontWeight = FontWeight.Bold,
                        ),
                        maxLines = 1
                    )
                }
            }
        }
        Box(
            modifier = GlanceModifier
                .width(142.dp)
                .height(52.dp)
                .padding(top = 26.dp),
            contentAlignment = Alignment.BottomEnd
        ) {}
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // Android 12 and later use the theme's colors, older versions the fixed scheme below
            val colorScheme =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) GlanceTheme.colors else getColorScheme()
            GlanceTheme(colors = colorScheme) {
                // remember keeps one SharedPreferences handle across recompositions instead of
                // looking up the file again each time.
                val prefs = remember {
                    context.getSharedPreferences(CalendarWidgetRepository.NAME, Context.MODE_PRIVATE)
                }
                // The initial value is read from prefs synchronously, so the first frame shows the
                // stored state before the flow has emitted anything.
                val state by getUiStateFlow(prefs).collectAsState(TodayEventsUiState.of(prefs))

                Contents(
                    state = state,
                )
            }
        }
    }

    @Composable
    private fun getClickAction(): Action {
        val context = LocalContext.current
        val activityIntent = Intent(context, TodayEventsWidgetLoggingActivity::class.java)
        // NEW_TASK is required to start an activity from a non-activity context such as a widget.
        // CLEAR_TASK clears any existing task for the activity before it starts.
        activityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        return actionStartActivity(activityIntent)
    }

    /**
     * Starts from the Material 3 default light and dark schemes and overrides only four roles,
     * taking them from BrandPalette and ThemeColors.
     */
    private fun getColorScheme() = ColorProviders(
        light = lightColorScheme().copy(
            primary = BrandPalette.light.primary,
            primaryContainer = BrandPalette.light.primaryContainer,
            secondary = ThemeColors.light.palette.secondary,
            onSecondary = BrandPalette.light.onSecondary,
        ),
        dark = darkColorScheme().copy(
            primary = BrandPalette.dark.primary,
            primaryContainer = BrandPalette.dark.primaryContainer,
            secondary = ThemeColors.dark.palette.secondary,
            onSecondary = BrandPalette.dark.onSecondary,
        )
    )

    /**
     * A count below 1000 is shown as is, and 1000 or more is capped. For example, 42 becomes "42件"
     * and 1500 becomes "999+件". Because the when has no else branch, adding a new state type makes
     * both this method and getTextSize fail to compile until they handle it.
     */
    fun formatCount(uiState: TodayEventsUiState): String {
        return when (uiState) {
            is TodayEventsUiState.CountState -> "${if (uiState.count < 1000) uiState.count else "999+"}件"
            TodayEventsUiState.EmptyState -> "なし"
            TodayEventsUiState.ErrorState -> "エラー"
            TodayEventsUiState.LoggedOutState -> "ログインする"
        }
    }

    fun getTextSize(uiState: TodayEventsUiState): TextUnit {
        return when (uiState) {
            is TodayEventsUiState.CountState -> 14.sp
            TodayEventsUiState.EmptyState -> 14.sp
            TodayEventsUiState.ErrorState -> 14.sp
            TodayEventsUiState.LoggedOutState -> 11.sp
        }
    }

    /**
     * Only changes to the count key or the state key cause a new emission, and every other key in
     * the file is ignored. awaitClose keeps the flow open until its collector is cancelled and
     * then unregisters the listener.
     */
    private fun getUiStateFlow(prefs: SharedPreferences): Flow<TodayEventsUiState> = callbackFlow {
        // The lambda's prefs parameter shadows the outer one, but both refer to the same
        // preferences file.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            when (key) {
                "today_events_widget_count" -> trySend(TodayEventsUiState.of(prefs))
                "today_events_widget_state" -> trySend(TodayEventsUiState.of(prefs))
                else -> {}
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // The current state is sent after the listener is registered, so a write that lands
        // between the read and the registration still causes an emission.
        trySend(TodayEventsUiState.of(prefs))

        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
