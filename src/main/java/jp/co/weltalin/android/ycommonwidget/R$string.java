/*
 * Maps each string resource name of the widget library to the integer ID that Resources.getString
 * or a text setter takes to fetch the text for the current configuration. Ninety-two IDs run
 * without gaps from 0x7f0802dc to 0x7f080337, rising by one in alphabetical order of the names, so
 * declaration order matches numeric order. Because the fields are compile-time constants, classes
 * that read them keep the numbers themselves and must be recompiled when this table changes.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class R$string {
    /**
     * The six button_ names occupy 0x7f0802dc to 0x7f0802e1 and hold only text.
     */
    public static final int ycommonwidget_button_back=0x7f0802dc;
    public static final int ycommonwidget_button_cancel=0x7f0802dd;
    public static final int ycommonwidget_button_close=0x7f0802de;
    public static final int ycommonwidget_button_deagree=0x7f0802df;
    public static final int ycommonwidget_button_finish=0x7f0802e0;
    public static final int ycommonwidget_button_setting=0x7f0802e1;
    public static final int ycommonwidget_copyright=0x7f0802e2;
    /**
     * Day names follow alphabetical order, not weekday order: friday is 0x7f0802e3 and wednesday
     * is 0x7f0802e9. A weekday cannot be reached by adding an offset to sunday's ID; for example,
     * 0x7f0802e6 plus 1 is thursday, not monday.
     */
    public static final int ycommonwidget_day_friday=0x7f0802e3;
    public static final int ycommonwidget_day_monday=0x7f0802e4;
    public static final int ycommonwidget_day_saturday=0x7f0802e5;
    public static final int ycommonwidget_day_sunday=0x7f0802e6;
    public static final int ycommonwidget_day_thursday=0x7f0802e7;
    public static final int ycommonwidget_day_tuesday=0x7f0802e8;
    public static final int ycommonwidget_day_wednesday=0x7f0802e9;
    /**
     * The twelve f_ sign names likewise sort alphabetically, from aquarius at 0x7f0802ea to virgo
     * at 0x7f0802f5, not in calendar order. So 0x7f0802ea plus 1 gives aries, and plus 2 gives
     * cancer.
     */
    public static final int ycommonwidget_f_aquarius=0x7f0802ea;
    public static final int ycommonwidget_f_aries=0x7f0802eb;
    public static final int ycommonwidget_f_cancer=0x7f0802ec;
    public static final int ycommonwidget_f_capricorn=0x7f0802ed;
    public static final int ycommonwidget_f_gemini=0x7f0802ee;
    public static final int ycommonwidget_f_leo=0x7f0802ef;
    public static final int ycommonwidget_f_libra=0x7f0802f0;
    public static final int ycommonwidget_f_pisces=0x7f0802f1;
    public static final int ycommonwidget_f_sagittarius=0x7f0802f2;
    public static final int ycommonwidget_f_scorpio=0x7f0802f3;
    public static final int ycommonwidget_f_taurus=0x7f0802f4;
    public static final int ycommonwidget_f_virgo=0x7f0802f5;
    /**
     * The _url names (guidelines, help, privacy_policy, terms, ytop, ytopics_list) are ordinary
     * string resources. Their content is read through the same ID lookup as any other text.
     */
    public static final int ycommonwidget_guidelines_url=0x7f0802f6;
    public static final int ycommonwidget_help_url=0x7f0802f7;
    public static final int ycommonwidget_list_clear_search_history=0x7f0802f8;
    public static final int ycommonwidget_list_fortune=0x7f0802f9;
    public static final int ycommonwidget_list_guidelines=0x7f0802fa;
    public static final int ycommonwidget_list_help=0x7f0802fb;
    public static final int ycommonwidget_list_no_setting=0x7f0802fc;
    public static final int ycommonwidget_list_privacy_policy=0x7f0802fd;
    public static final int ycommonwidget_list_search_assist=0x7f0802fe;
    public static final int ycommonwidget_list_terms=0x7f0802ff;
    public static final int ycommonwidget_list_version=0x7f080300;
    public static final int ycommonwidget_list_weahter=0x7f080301;
    public static final int ycommonwidget_list_ycommonwidget_info=0x7f080302;
    /**
     * The menu_ names come in pairs, such as menu_assist_off at 0x7f080303 and
     * menu_text_assist_off at 0x7f080306. Each is a separate ID with its own text.
     */
    public static final int ycommonwidget_menu_assist_off=0x7f080303;
    public static final int ycommonwidget_menu_assist_on=0x7f080304;
    public static final int ycommonwidget_menu_clear_searchhistory=0x7f080305;
    public static final int ycommonwidget_menu_text_assist_off=0x7f080306;
    public static final int ycommonwidget_menu_text_assist_on=0x7f080307;
    public static final int ycommonwidget_menu_text_clear_searchhistory=0x7f080308;
    public static final int ycommonwidget_menu_text_info=0x7f080309;
    /**
     * The nine msg_ IDs run from 0x7f08030a to 0x7f080312 in name order, from
     * msg_clear_search_history to msg_weather_location_error.
     */
    public static final int ycommonwidget_msg_clear_search_history=0x7f08030a;
    public static final int ycommonwidget_msg_enable_location_service=0x7f08030b;
    public static final int ycommonwidget_msg_got_location=0x7f08030c;
    public static final int ycommonwidget_msg_location_error=0x7f08030d;
    public static final int ycommonwidget_msg_no_location_service=0x7f08030e;
    public static final int ycommonwidget_msg_requesting_location=0x7f08030f;
    public static final int ycommonwidget_msg_requesting_weather=0x7f080310;
    public static final int ycommonwidget_msg_use_location_service=0x7f080311;
    public static final int ycommonwidget_msg_weather_location_error=0x7f080312;
    public static final int ycommonwidget_name=0x7f080313;
    public static final int ycommonwidget_privacy_policy_url=0x7f080314;
    public static final int ycommonwidget_search_app=0x7f080315;
    public static final int ycommonwidget_search_assist_disabled=0x7f080316;
    public static final int ycommonwidget_search_assist_enabled=0x7f080317;
    public static final int ycommonwidget_search_image=0x7f080318;
    public static final int ycommonwidget_search_knowledge=0x7f080319;
    public static final int ycommonwidget_search_news=0x7f08031a;
    public static final int ycommonwidget_search_realtime=0x7f08031b;
    public static final int ycommonwidget_search_web=0x7f08031c;
    public static final int ycommonwidget_searchbox_text=0x7f08031d;
    public static final int ycommonwidget_shortcut_message=0x7f08031e;
    public static final int ycommonwidget_shortcut_name=0x7f08031f;
    public static final int ycommonwidget_shortcut_no=0x7f080320;
    public static final int ycommonwidget_shortcut_yes=0x7f080321;
    public static final int ycommonwidget_terms_url=0x7f080322;
    public static final int ycommonwidget_text_celsius=0x7f080323;
    public static final int ycommonwidget_text_fortune_point=0x7f080324;
    public static final int ycommonwidget_text_geo_download_error=0x7f080325;
    public static final int ycommonwidget_text_geo_downloading=0x7f080326;
    public static final int ycommonwidget_text_geo_hint=0x7f080327;
    public static final int ycommonwidget_text_geo_no_result=0x7f080328;
    public static final int ycommonwidget_text_topics_loading=0x7f080329;
    public static final int ycommonwidget_text_topics_update=0x7f08032a;
    public static final int ycommonwidget_title_constellations=0x7f08032b;
    public static final int ycommonwidget_title_geo=0x7f08032c;
    public static final int ycommonwidget_title_location_result=0x7f08032d;
    public static final int ycommonwidget_title_location_service=0x7f08032e;
    public static final int ycommonwidget_title_settings=0x7f08032f;
    /**
     * versionCode and versionName are both string resources, so reading either through its ID
     * yields a String, not an int.
     */
    public static final int ycommonwidget_versionCode=0x7f080330;
    public static final int ycommonwidget_versionName=0x7f080331;
    public static final int ycommonwidget_widget_disabled=0x7f080332;
    public static final int ycommonwidget_widget_name=0x7f080333;
    public static final int ycommonwidget_widget_no_setting=0x7f080334;
    public static final int ycommonwidget_widget_update=0x7f080335;
    public static final int ycommonwidget_ytop_url=0x7f080336;
    /**
     * Last and highest string ID, 0x7f080337. It is 0x5b above button_back, which gives the 92
     * entries.
     */
    public static final int ycommonwidget_ytopics_list_url=0x7f080337;
}
