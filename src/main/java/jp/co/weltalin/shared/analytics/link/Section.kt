/*
 * Lists the screen sections used in analytics links. Each is paired with a short string value that
 * often differs from its constant name, as SCHEDULE_CALENDAR carries sche_cal.
 */
package jp.co.weltalin.shared.analytics.link

enum class Section(
    val value: String
) {
    TAB_BAR("tab_bar"),
    ASSIST("assist"),
    QUICK_INFO("quickinfo"),
    SCHEDULE_CALENDAR("sche_cal"),
    SCHEDULE_EVENT("sche_evt"),
    RCMD_CAL("rcmd_cal"),
    RCMD_FCN("rcmd_fnc"),
    RCMD_SGN("rcmd_sgn"),
    RCMD_IDLINK("rcmd_idlink"),
    NOTICE_LIST("ntclist"),
    FOLLOW("follow"),
    TREND("trend"),
    TRAIN_SCHEDULE_TIMER_SETTING("jkkh_set");
}
