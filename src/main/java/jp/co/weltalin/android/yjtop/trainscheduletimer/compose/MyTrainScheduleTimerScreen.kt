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
import eventlog.settingQuickInfo
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trainscheduletimer.LocalAssistLogger
import jp.co.weltalin.android.yjtop.trainscheduletimer.MyTrainScheduleTimerViewModel
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import kotlinx.coroutines.delay
import logbuilder.impressionScope
import logbuilder.scope
import logscope.TrainScheduleTimerPage

@Composable
internal fun MyTrainScheduleTimerScreen(
    viewModel: MyTrainScheduleTimerViewModel,
    isEditable: Boolean = false,
    navigateToBack: () -> Unit,
    navigateToSearchStation: () -> Unit,
    navigateLogin: () -> Unit,
) {
    val screenState by viewModel.screenState.collectAsStateWithLifecycle()
    val settingQuickInfoEvent by viewModel.quickInfoState.collectAsStateWithLifecycle(initialValue = null)
    val logger = LocalAssistLogger.current

    // isEditable only seeds the first value; later changes to the parameter are ignored.
    var isEdit by remember { mutableStateOf(isEditable) }

    // 完了ダイアログは2秒後に閉じて編集モードを終了する
    if (screenState.dialogState == TrainScheduleTimerDialogState.SUCCESS) {
        // Keyed on Unit, so the timer starts once each time the dialog becomes SUCCESS. If the
        // state changes earlier, leaving composition cancels it and skips the dismiss.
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
        // When over the limit, the edit button stays visible outside edit mode so items can be
        // removed.
        val canShowEditButton = isEdit || screenState.isOverLimit
        headerView(
            canShowEditButton = canShowEditButton,
            isEdit = isEdit,
            onEditToggle = { editing ->
                if (isEdit) {
                    // The first tap while editing only reports completion. Edit mode stays on
                    // until the success dialog closes it.
                    viewModel.onEditDone()
                    logger.click { scope(TrainScheduleTimerPage) { done() } }
                } else {
                    isEdit = editing
                    logger.click { scope(TrainScheduleTimerPage) { edit() } }
                }
            },
            onBackClick = {
                navigateToBack()
                logger.click { scope(TrainScheduleTimerPage) { back() } }
            },
        )

        // 編集モードの切り替えごとに表示中のリンクを送信する
        LaunchedEffect(isEdit) {
            logger.impression {
                impressionScope(TrainScheduleTimerPage) {
                    if (!isEdit) {
                        edit()
                        back()
                    } else {
                        done()
                    }
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MyTrainScheduleTimerCards(
                timerList = screenState.selectedTimeTableInfos,
                isEdit = isEdit,
                onTimerIdChanged = { timerId ->
                    viewModel.onTimerIdChanged(timerId)
                },
            )

            if (isEdit) {
                if (screenState.timerItems.isNotEmpty()) {
                    MyTrainScheduleTimerList(
                        isSelectable = screenState.selectedTimeTableInfos.size < 2,
                        timerList = screenState.timerItems,
                        onTimerItemSelected = { timeTableInfo ->
                            viewModel.onTimeTableInfoSelected(timeTableInfo)
                        },
                        onTimerItemDeleted = { timerId ->
                            viewModel.onTimerItemDeleted(timerId)
                        },
                    )
                }
            } else {
                addTrainScheduleItems(
                    screenState.selectedTimeTableInfos.size < 2 && screenState.timerItems.size < 20,
                    {
                        if (viewModel.isEditMode()) {
                            navigateToSearchStation()
                        } else {
                            viewModel.onBackClick()
                        }
                        logger.click { scope(TrainScheduleTimerPage) { add() } }
                    },
                )

                // This sits inside the non-edit branch, so the add impression is sent again each
                // time edit mode ends.
                LaunchedEffect(Unit) {
                    logger.impression {
                        impressionScope(TrainScheduleTimerPage) { add() }
                    }
                }
            }
        }
    }

    MyTrainScheduleTimerDialog(
        "設定の編集が完了しました",
        { viewModel.dismissDialog() },
        {
            navigateLogin()
            viewModel.dismissDialog()
        },
        screenState.dialogState,
    )

    LaunchedEffect(settingQuickInfoEvent) {
        // Skips the null initial value. Because the effect is keyed on the event, an equal
        // repeated event is not logged twice.
        val event = settingQuickInfoEvent ?: return@LaunchedEffect
        logger.event {
            settingQuickInfo(event.section, event.link, event.position, event.option)
        }
    }
}
