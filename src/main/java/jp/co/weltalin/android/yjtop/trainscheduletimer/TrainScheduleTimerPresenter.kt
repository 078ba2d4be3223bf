package jp.co.weltalin.android.yjtop.trainscheduletimer

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService

/** Gives the timer's host activity its login service and what goes on once a login ends. */
interface TrainScheduleTimerPresenter {
    fun createRouter(navigator: TrainScheduleTimerNavigator): AssistRouter

    fun createLoginService(): LoginService
}

class TrainScheduleTimerPresenterImpl : TrainScheduleTimerPresenter {
    /** A login is asked for when a station is to be added: once logged in, the station search opens. */
    override fun createRouter(navigator: TrainScheduleTimerNavigator) = AssistRouter { navigator.openSearchStation() }

    override fun createLoginService(): LoginService = DomainRegistry.ensureInstance().loginService
}

/** The step that a login interrupted. */
fun interface AssistRouter {
    fun proceed()
}
