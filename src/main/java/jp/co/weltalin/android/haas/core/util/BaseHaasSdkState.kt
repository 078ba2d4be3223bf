package jp.co.weltalin.android.haas.core.util

/** State reporter of one run of a job: the job and a random id that groups the run's events. */
interface BaseHaasSdkState {
    val service: BaseServiceType
    val stateId: Int
}
