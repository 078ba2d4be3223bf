/*
 * Shows a full-width column with a bold heading and, below it, a lazily built list of train
 * schedule timer entries. The heading is fixed text, and the list is filled by
 * addTrainScheduleItems inside the LazyColumn's scope. Each entry is drawn by
 * MyTrainScheduleTimerListItem, which receives the shared addEnabled flag and both callbacks.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerItem

/**
 * The addEnabled flag and both callbacks are passed unchanged to every row; onAdd receives a
 * station item and onDismissed receives an item id.
 */
@Composable
fun MyTrainScheduleTimerList(
    addEnabled: Boolean,
    trainScheduleList: List<MyTrainScheduleTimerItem>,
    onAdd: (MyTrainScheduleTimerItem.StationTimerItem) -> Unit,
    onDismissed: (itemId: Long) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("MyTrainScheduleTimerList"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 見出しテキスト部分
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 17.dp, end = 16.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "マイ時刻表からクイックinfoに追加",
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 15.sp
                )
            )
        }

        // Rows are composed only as they scroll into view; the list's scope is passed to the
        // helper as this.
        LazyColumn {
            addTrainScheduleItems(
                trainScheduleList,
                addEnabled,
                onAdd,
                onDismissed,
                this
            )
        }
    }
}

/**
 * Takes the lazy scope as a plain parameter instead of being an extension, and registers one entry
 * per list element in list order.
 */
private fun addTrainScheduleItems(
    trainScheduleList: List<MyTrainScheduleTimerItem>,
    addEnabled: Boolean,
    onAdd: (MyTrainScheduleTimerItem.StationTimerItem) -> Unit,
    onDismissed: (itemId: Long) -> Unit,
    lazyColumn: LazyListScope
) {
    // The inner key ties each row's remembered lambdas to the item's index instead of its
    // position.
    lazyColumn.items(trainScheduleList) { trainSchedule ->
        key(trainSchedule.index) {
            // The wrapper is rebuilt only when a different onAdd instance arrives, so
            // recompositions with the same callback hand the row the same lambda object.
            val onAddLambda = remember(onAdd) {
                { item: MyTrainScheduleTimerItem.StationTimerItem ->
                    onAdd.invoke(item)
                }
            }
            // Rebuilt only when the onDismissed instance changes, for the same reason as the add
            // wrapper.
            val onDismissedLambda = remember(onDismissed) {
                { itemId: Long ->
                    onDismissed.invoke(itemId)
                }
            }
            MyTrainScheduleTimerListItem(
                addEnabled,
                trainSchedule,
                onAddLambda,
                onDismissedLambda
            )
        }
    }
}
