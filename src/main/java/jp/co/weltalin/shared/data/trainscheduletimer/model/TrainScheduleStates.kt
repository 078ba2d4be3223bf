package jp.co.weltalin.shared.data.trainscheduletimer.model

import jp.co.weltalin.shared.network.api.model.transitregistration.GetResponse

/** Stations suggested for a query; null when the lookup failed. */
data class AssistStationState(
    val stationList: List<AssistStationItem>?,
) {
    data class AssistStationItem(
        val code: String,
        val name: String,
        val subText: String,
        val isAllLineStatusNormal: Boolean,
    )
}

/** A station's lines and directions, marking those the user already has a timer for. */
data class TimetableDirectionState(
    val lineDirections: List<LineDirections>?,
    val dialogState: TrainScheduleTimerDialogState,
) {
    data class LineDirections(
        val lineName: String,
        val directions: List<Direction>,
    ) {
        data class Direction(
            val trainName: String,
            val direction: String,
            val isMyLine: Boolean,
        )
    }
}

sealed class MyTrainScheduleTimerItem {
    abstract val index: Long
    abstract val type: String
    abstract val name: String
    abstract val isTimetableMessageEmpty: Boolean

    data class StationTimerItem(
        override val index: Long,
        override val type: String,
        override val name: String,
        override val isTimetableMessageEmpty: Boolean,
        val fromCode: Int,
        val direction: Int,
        val lineName: String,
        val stationKana: String,
        val lineColor: String,
        val canEdit: Boolean,
    ) : MyTrainScheduleTimerItem()

    data class NonStationTimerItem(
        override val index: Long,
        override val type: String,
        override val name: String,
        override val isTimetableMessageEmpty: Boolean,
        val message: String,
        val subText: String,
    ) : MyTrainScheduleTimerItem()
}

/** The last timer list load: its response, or that it failed. */
sealed class MyTrainScheduleTimerResponse {
    data class Success(val schedule: GetResponse) : MyTrainScheduleTimerResponse()

    data object Failure : MyTrainScheduleTimerResponse()
}

/** The timers and the two of them shown in quick info. */
data class MyTrainScheduleTimerState(
    val quickInfoItems: List<MyTrainScheduleTimerItem.StationTimerItem>,
    val timerItems: List<MyTrainScheduleTimerItem>,
    val dialogState: TrainScheduleTimerDialogState,
)
