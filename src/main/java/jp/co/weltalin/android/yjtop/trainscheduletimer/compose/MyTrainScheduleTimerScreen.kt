/*
 * Renders the train schedule timer screen from the view model's state and logs each setting event
 * it emits. Edit mode is held locally in isEdit and starts from isEditable. The header switches
 * edit mode on. Leaving edit mode goes through applyEditModeChanges, and isEdit turns false only
 * when the SUCCESS dialog closes. The body shows the quick info settings and then either the timer
 * list, while editing, or the add button.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trainscheduletimer.MyTrainScheduleTimerViewModel
import jp.co.weltalin.android.yjtop.trainscheduletimer.settingQuickInfo
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerState
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import kotlinx.coroutines.delay

@Composable
internal fun MyTrainScheduleTimerScreen(
    viewModel: MyTrainScheduleTimerViewModel,
    isEditable: Boolean = false,
    navigateToBack: () -> Unit,
    navigateToSearchStation: () -> Unit,
    navigateLogin: () -> Unit,
) {
    val screenState by viewModel.state.collectAsStateWithLifecycle()
    // The events flow starts from null, so nothing is logged before the first event arrives.
    val settingQuickInfoEvent by viewModel.events.collectAsStateWithLifecycle(initialValue = null)
    val logger = LocalAssistLogger.current

    // remember has no key, so a later change to isEditable does not reset the local mode.
    var isEdit by remember { mutableStateOf(isEditable) }

    // 完了ダイアログは2秒後に閉じて編集モードを終了する
    if (screenState.dialogState == TrainScheduleTimerDialogState.SUCCESS) {
        // The effect enters composition only while the dialog state is SUCCESS. If that state
        // changes within the two seconds, for example because the user closes the dialog, the
        // effect leaves composition and its delay is cancelled.
        LaunchedEffect(Unit) {
            delay(2000L)
            viewModel.dismissDialog()
            isEdit = false
        }
    }

    Column(
        modifier = Modifier
            .background(color = AppTheme.colors.background)
            .fillMaxSize(),
    ) {
        // The navigation icon shows while editing or at either limit, for example with two quick
        // info items and no timers.
        val canShowEditButton = isEdit || screenState.isOverLimit
        MyTrainScheduleTimerHeader(
            shouldShowNaviIcon = canShowEditButton,
            isEdit = isEdit,
            onModeChange = { editing ->
                if (isEdit) {
                    // Tapping while editing does not set isEdit here; edit mode ends only when the
                    // resulting SUCCESS dialog closes.
                    viewModel.applyEditModeChanges()
                } else {
                    isEdit = editing
                }
            },
            onBack = {
                navigateToBack()
            },
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MyTrainScheduleTimerSetting(
                trainScheduleList = screenState.quickInfoItems,
                isEdit = isEdit,
                delete = { timerId ->
                    viewModel.clearTimeTableSelection(timerId)
                },
            )

            if (isEdit) {
                // With no timers the list is not shown at all, even in edit mode.
                if (screenState.timerItems.isNotEmpty()) {
                    // addEnabled is true with one quick info item and false with two.
                    MyTrainScheduleTimerList(
                        addEnabled = screenState.quickInfoItems.size < 2,
                        trainScheduleList = screenState.timerItems,
                        onAdd = { timeTableInfo ->
                            viewModel.addTimeTableInfo(timeTableInfo)
                        },
                        onDismissed = { timerId ->
                            viewModel.removeTimeTableInfo(timerId)
                        },
                    )
                }
            } else {
                // Adding a station needs a login: without one, the login promotion shows.
                AddMyTrainScheduleTimer(
                    screenState.quickInfoItems.size < 2 && screenState.timerItems.size < 20,
                    {
                        if (viewModel.isLoggedIn()) {
                            navigateToSearchStation()
                        } else {
                            viewModel.showLoginPromotion()
                        }
                    },
                )
            }
        }
    }

    TrainScheduleTimerDialog(
        "設定の編集が完了しました",
        {
            // The same dismiss action serves other dialog states too, and only SUCCESS ends edit
            // mode.
            if (screenState.dialogState == TrainScheduleTimerDialogState.SUCCESS) {
                isEdit = false
            }
            viewModel.dismissDialog()
        },
        {
            // Navigation comes first, then the dialog is cleared so it does not remain shown.
            navigateLogin()
            viewModel.dismissDialog()
        },
        screenState.dialogState,
    )

    // The event is the key, so each event not equal to the previous one restarts the effect and
    // logs once. An equal repeat does not log again.
    LaunchedEffect(settingQuickInfoEvent) {
        val event = settingQuickInfoEvent ?: return@LaunchedEffect
        logger.log {
            settingQuickInfo(event.section, event.link, event.position, event.params)
        }
    }
}

/** Quick info holds two stations at most and the timetable twenty timers: at either limit nothing more is added. */
private val MyTrainScheduleTimerState.isOverLimit: Boolean
    get() = quickInfoItems.size >= 2 || timerItems.size >= 20
