/*
 * Lists the five states a train schedule timer dialog can be in.
 */
package jp.co.weltalin.shared.data.trainscheduletimer.model

enum class TrainScheduleTimerDialogState {
    GONE, LOADING, SUCCESS, LOGIN_PROMOTION, ERROR,
}
