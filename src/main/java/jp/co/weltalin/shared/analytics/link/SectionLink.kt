/*
 * Lists the link targets and actions recorded in analytics links. Each has a short string value,
 * and no two constants share a value. Feature links come first, then the healthcare and pedometer
 * controls, then generic actions such as open or close.
 */
package jp.co.weltalin.shared.analytics.link

enum class SectionLink(
    val value: String
) {
    /**
     * ASSIST, FOLLOW and TREND carry the same strings as the matching Section constants, so a
     * value alone does not show which enum it came from.
     */
    ASSIST("assist"),
    FOLLOW("follow"),
    TREND("trend"),
    HELP("help"),
    SEARCH("search"),
    MENU("menu"),
    NOTICE("ntc"),
    HAMBURGER("hamb"),
    PROMOTION("promo"),
    NOTICE_SET("ntc_set"),
    INFORMATION("info"),
    LOGIN("login"),
    YID("yid"),
    PREMIUM("premium"),
    WEATHER("wthr"),
    LIFE_INFO("lifeinfo"),
    FORTUNE("frtn"),
    FINANCE("fin"),
    PEDOMETER("hsk"),
    TRAIN_SCHEDULE_TIMER("jkkh"),
    PAY_PAY("paypay"),
    /**
     * The healthcare and pedometer entries share prefixes such as hsk and hgoal. Each value must
     * stay exact, because they differ only by suffix.
     */
    HEALTHCARE_LINK("hsk_link"),
    HEALTHCARE_LINK_CLOSE("hlink_close"),
    HEALTHCARE_SET_CLOSE("hset_close"),
    HEALTHCARE_GOAL("hsk_goal"),
    HEALTHCARE_GOAL_SET("hgoal_set"),
    HEALTHCARE_GOAL_CLOSE("hgoal_close"),
    PEDOMETER_SET("hsk_set"),
    PEDOMETER_TOGGLE("hsk_tgl"),
    PEDOMETER_LOTTERY("hsk_kuji"),
    HEALTHCARE_ERROR_CLOSE("herr_close"),
    TRAIN_SCHEDULE_TIMER_TOGGLE("jkkh_tgl"),
    PAY_PAY_SHOW("paypay_show"),
    PAY_PAY_CASHBACK("paypay_cashback"),
    /**
     * These generic actions carry no feature prefix, so the same value can apply to any section.
     */
    LIST("list"),
    ADD("add"),
    OPEN("open"),
    CLOSE("close"),
    MORE("more"),
    NOTICE_LABEL("ntc_label"),
    BACK("back"),
    EDIT("edit"),
    NEW("new"),
    FINISH("finish"),
    SETTING("setting"),
    YAMATO_LINK("ymt_link"),
    YAMATO_CLOSE("ymt_close"),
    SAGAWA_LINK("sgw_link"),
    SAGAWA_CLOSE("sgw_close");
}
