package jp.co.weltalin.android.yjtop.trainscheduletimer

/** The steps of the train timer's set-up that its screens ask their host activity for. */
interface TrainScheduleTimerNavigator {
    fun onBackRequested()

    fun onStationSelected(stationCode: String, stationName: String)

    fun onLoginRequired()

    fun openSearchStation()

    fun openMyTrainScheduleTimer()
}
