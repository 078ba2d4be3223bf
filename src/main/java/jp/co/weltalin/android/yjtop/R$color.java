/*
 * Maps each color resource name of the app to the int ID under which Android's resource table
 * stores that color, so code can ask Resources for it by a compile-time constant. Every ID has the
 * standard layout 0xPPTTEEEE: package byte 0x7f for the app's own resources, type byte 0x0d shared
 * by all entries here, and a 16-bit entry index. The 283 constants use each entry index from
 * 0x0000 to 0x011a exactly once, so no two names share a color. There is no state and no method; a
 * value only means something when looked up in the app's own resource table.
 */
package jp.co.weltalin.android.yjtop;

/**
 * Holds constants only. Each field is a static final int set to a literal, so Java copies the
 * value into every class that reads it when that class is compiled, and a changed ID reaches those
 * callers only after they are compiled again.
 */
public final class R$color {
  /**
   * Entry index 0x0000 is the first of the color type. From here the index rises by one per name
   * in sorted order, so dkgray is 0x0013 and gray is 0x001b; five entries below jump out of that
   * run.
   */
  public static final int amairo = 0x7f0d0000;
  public static final int background_move_to_folder = 0x7f0d0001;
  /**
   * The value is an ID, not an ARGB color. It has to go through Resources.getColor or
   * getColorStateList first, because passing 0x7f0d0002 straight to a color setter would read the
   * ID's bits as alpha, red, green and blue.
   */
  public static final int black = 0x7f0d0002;
  public static final int black_overlay = 0x7f0d0003;
  public static final int blue = 0x7f0d0004;
  public static final int clock_time_text = 0x7f0d0005;
  public static final int common_action_bar_splitter = 0x7f0d0006;
  public static final int common_header_text = 0x7f0d0007;
  /**
   * The common_signin_btn_ names form one unbroken block from 0x0008 to 0x0010 in sort order. The
   * dark text states come first, then the default background at 0x000c, then the light text
   * states.
   */
  public static final int common_signin_btn_dark_text_default = 0x7f0d0008;
  public static final int common_signin_btn_dark_text_disabled = 0x7f0d0009;
  public static final int common_signin_btn_dark_text_focused = 0x7f0d000a;
  public static final int common_signin_btn_dark_text_pressed = 0x7f0d000b;
  public static final int common_signin_btn_default_background = 0x7f0d000c;
  public static final int common_signin_btn_light_text_default = 0x7f0d000d;
  public static final int common_signin_btn_light_text_disabled = 0x7f0d000e;
  public static final int common_signin_btn_light_text_focused = 0x7f0d000f;
  public static final int common_signin_btn_light_text_pressed = 0x7f0d0010;
  /**
   * This entry is out of sequence. It sorts between common_signin_btn_light_text_pressed (0x0010)
   * and common_white (0x0011), yet has index 0x0116, past the last in-run color at 0x0115. An ID
   * therefore can't be worked out from a name's place in the list.
   */
  public static final int common_signin_btn_text_dark = 0x7f0d0116;
  /**
   * This entry takes 0x0117, the index right after its sibling, and also lies outside the sorted
   * run.
   */
  public static final int common_signin_btn_text_light = 0x7f0d0117;
  /**
   * The sorted run resumes at 0x0011, one past the 0x0010 two names above. The two out-of-run
   * entries between them leave no gap in the sequence.
   */
  public static final int common_white = 0x7f0d0011;
  public static final int darkgray = 0x7f0d0012;
  public static final int dkgray = 0x7f0d0013;
  public static final int edit_contents_button_text = 0x7f0d0014;
  public static final int edit_contents_divider = 0x7f0d0015;
  public static final int edit_contents_item_background = 0x7f0d0016;
  public static final int edit_contents_item_text = 0x7f0d0017;
  public static final int folder_outer_area = 0x7f0d0018;
  public static final int fortune_bage_text_color = 0x7f0d0019;
  public static final int geolocation_permissions_prompt_background = 0x7f0d001a;
  public static final int gray = 0x7f0d001b;
  public static final int header_search_box_text = 0x7f0d001c;
  public static final int header_search_button_text = 0x7f0d001d;
  public static final int header_search_button_text_shadows = 0x7f0d001e;
  public static final int help_background = 0x7f0d001f;
  public static final int help_text_close = 0x7f0d0020;
  public static final int home_ad_background = 0x7f0d0021;
  public static final int home_background = 0x7f0d0022;
  public static final int home_buzz_container_line = 0x7f0d0023;
  public static final int home_buzz_scroll_background = 0x7f0d0024;
  public static final int home_buzz_word_background = 0x7f0d0025;
  public static final int home_buzz_word_delimiter = 0x7f0d0026;
  public static final int home_buzz_word_text_buzz = 0x7f0d0027;
  public static final int home_buzz_word_text_disabled = 0x7f0d0028;
  public static final int home_buzz_word_text_ranking = 0x7f0d0029;
  public static final int home_buzz_word_text_related = 0x7f0d002a;
  public static final int home_closeup_background_default = 0x7f0d002b;
  public static final int home_closeup_main_article_background = 0x7f0d002c;
  public static final int home_closeup_main_article_title = 0x7f0d002d;
  public static final int home_common_background = 0x7f0d002e;
  public static final int home_common_button_text_default = 0x7f0d002f;
  public static final int home_common_button_text_disabled = 0x7f0d0030;
  public static final int home_common_button_text_shadow = 0x7f0d0031;
  public static final int home_common_connection_error_background = 0x7f0d0032;
  public static final int home_common_focused = 0x7f0d0033;
  public static final int home_common_item_background = 0x7f0d0034;
  public static final int home_common_item_copy_right_text = 0x7f0d0035;
  public static final int home_common_item_text_disabled = 0x7f0d0036;
  public static final int home_common_item_title_text_read = 0x7f0d0037;
  public static final int home_common_item_title_text_unread = 0x7f0d0038;
  public static final int home_common_pressed = 0x7f0d0039;
  public static final int home_common_stroke_focused = 0x7f0d003a;
  public static final int home_common_title_text = 0x7f0d003b;
  public static final int home_content_list_background = 0x7f0d003c;
  /**
   * Gradient colors come as end/start pairs. Because indices follow the sorted names, the end
   * color (0x003d) gets a lower index than the start color (0x003e).
   */
  public static final int home_content_list_button_background_end_color_default = 0x7f0d003d;
  public static final int home_content_list_button_background_start_color_default = 0x7f0d003e;
  public static final int home_content_list_button_text = 0x7f0d003f;
  public static final int home_content_list_favorite_view_text = 0x7f0d0040;
  public static final int home_content_list_quick_action_text = 0x7f0d0041;
  public static final int home_content_list_recommend_appli_background = 0x7f0d0042;
  public static final int home_content_list_text = 0x7f0d0043;
  public static final int home_content_tab_background_disabled = 0x7f0d0044;
  public static final int home_content_tab_current_background_end_color_default = 0x7f0d0045;
  public static final int home_content_tab_current_background_start_color_default = 0x7f0d0046;
  public static final int home_content_tab_current_text_default = 0x7f0d0047;
  public static final int home_content_tab_non_current_background_end_color_default = 0x7f0d0048;
  public static final int home_content_tab_non_current_background_start_color_default = 0x7f0d0049;
  public static final int home_content_tab_non_current_text_default = 0x7f0d004a;
  public static final int home_content_tab_text_disabled = 0x7f0d004b;
  public static final int home_content_text_disabled = 0x7f0d004c;
  public static final int home_edit_contents_button_text_default = 0x7f0d004d;
  public static final int home_edit_contents_button_text_disabled = 0x7f0d004e;
  public static final int home_edit_contents_button_text_shadow = 0x7f0d004f;
  public static final int home_information_link_text = 0x7f0d0050;
  public static final int home_information_no_link_text = 0x7f0d0051;
  public static final int home_picup_background_default = 0x7f0d0052;
  public static final int home_picup_item_background = 0x7f0d0053;
  public static final int home_picup_ranking_text1 = 0x7f0d0054;
  public static final int home_picup_ranking_text2 = 0x7f0d0055;
  public static final int home_picup_ranking_text3 = 0x7f0d0056;
  public static final int home_pim_background_disabled = 0x7f0d0057;
  /**
   * The same end-before-start order holds for the pim background: disabled is 0x0057, end is
   * 0x0058 and start is 0x0059.
   */
  public static final int home_pim_background_end_color_default = 0x7f0d0058;
  public static final int home_pim_background_start_color_default = 0x7f0d0059;
  public static final int home_pim_calender_text_default = 0x7f0d005a;
  public static final int home_pim_calender_text_enabled = 0x7f0d005b;
  public static final int home_pim_fortune_point_text_default = 0x7f0d005c;
  public static final int home_pim_fortune_text_default = 0x7f0d005d;
  public static final int home_pim_kakao_text_default = 0x7f0d005e;
  public static final int home_pim_mail_badge_text_default = 0x7f0d005f;
  public static final int home_pim_mail_text_default = 0x7f0d0060;
  public static final int home_pim_text_disabled = 0x7f0d0061;
  public static final int home_pim_tv_line_up_text_default = 0x7f0d0062;
  public static final int home_text_topics_all = 0x7f0d0063;
  public static final int home_text_topics_all_disabled = 0x7f0d0064;
  public static final int home_text_topics_load_error = 0x7f0d0065;
  public static final int home_topics_item_background = 0x7f0d0066;
  public static final int home_topics_item_border_default = 0x7f0d0067;
  public static final int home_topics_item_border_disabled = 0x7f0d0068;
  public static final int home_topics_item_disabled = 0x7f0d0069;
  public static final int home_topics_item_text_read = 0x7f0d006a;
  public static final int home_topics_item_text_unread = 0x7f0d006b;
  public static final int home_topics_tab_border = 0x7f0d006c;
  /**
   * The current-tab background has three stops, center 0x006d, end 0x006e and start 0x006f. They
   * are in alphabetical order of the word, not start to end; the non-current tab repeats this at
   * 0x0072 to 0x0074.
   */
  public static final int home_topics_tab_current_background_center_color_default = 0x7f0d006d;
  public static final int home_topics_tab_current_background_end_color_default = 0x7f0d006e;
  public static final int home_topics_tab_current_background_start_color_default = 0x7f0d006f;
  public static final int home_topics_tab_current_text_default = 0x7f0d0070;
  public static final int home_topics_tab_current_text_pressed = 0x7f0d0071;
  public static final int home_topics_tab_non_current_background_center_color_default = 0x7f0d0072;
  public static final int home_topics_tab_non_current_background_end_color_default = 0x7f0d0073;
  public static final int home_topics_tab_non_current_background_start_color_default = 0x7f0d0074;
  public static final int home_topics_tab_non_current_text_default = 0x7f0d0075;
  public static final int home_topics_tab_non_current_text_disabled = 0x7f0d0076;
  public static final int home_topics_tab_non_current_text_pressed = 0x7f0d0077;
  public static final int home_user_contents_background_default = 0x7f0d0078;
  public static final int home_user_contents_item_background = 0x7f0d0079;
  public static final int home_weather_text_border = 0x7f0d007a;
  public static final int home_weather_text_max_temperature = 0x7f0d007b;
  public static final int home_weather_text_min_temperature = 0x7f0d007c;
  public static final int home_weather_text_non_setting = 0x7f0d007d;
  public static final int home_weather_text_today_default = 0x7f0d007e;
  public static final int icon_text_color = 0x7f0d007f;
  /**
   * infomation_empty_text (0x0080) and informatino_list_background (0x0081) sort ahead of the
   * information_ block, which starts at 0x0082. A search for the prefix information_ alone misses
   * these two IDs.
   */
  public static final int infomation_empty_text = 0x7f0d0080;
  public static final int informatino_list_background = 0x7f0d0081;
  public static final int information_button_text = 0x7f0d0082;
  public static final int information_item_date = 0x7f0d0083;
  public static final int information_item_divider = 0x7f0d0084;
  public static final int information_item_text = 0x7f0d0085;
  public static final int information_item_title = 0x7f0d0086;
  public static final int list_light_text = 0x7f0d0087;
  public static final int list_text = 0x7f0d0088;
  public static final int ltgray = 0x7f0d0089;
  public static final int menu_contents_article_divider = 0x7f0d008a;
  public static final int menu_header_button_text_checked = 0x7f0d008b;
  public static final int menu_header_button_text_default = 0x7f0d008c;
  public static final int menu_text = 0x7f0d008d;
  public static final int module_already_read = 0x7f0d008e;
  public static final int module_gyao_copyright_color = 0x7f0d008f;
  public static final int module_list_focus = 0x7f0d0090;
  public static final int module_not_already_read = 0x7f0d0091;
  public static final int module_source_text_color = 0x7f0d0092;
  public static final int password_edit = 0x7f0d0093;
  public static final int password_text = 0x7f0d0094;
  public static final int pickup_contents_source_color = 0x7f0d0095;
  public static final int pickup_contents_title_color = 0x7f0d0096;
  public static final int red = 0x7f0d0097;
  public static final int slide_search_header_text = 0x7f0d0098;
  public static final int slide_search_header_text_pressed = 0x7f0d0099;
  public static final int ssl_text_label = 0x7f0d009a;
  public static final int ssl_text_value = 0x7f0d009b;
  public static final int title_shadow = 0x7f0d009c;
  public static final int title_text = 0x7f0d009d;
  public static final int topics_loading_text = 0x7f0d009e;
  public static final int topics_reload_p_text = 0x7f0d009f;
  public static final int topics_reload_text = 0x7f0d00a0;
  public static final int topics_title_color = 0x7f0d00a1;
  public static final int topics_title_read_color = 0x7f0d00a2;
  /**
   * Numeric suffixes sort as text, so _0 (0x00a3), _10 (0x00a4) and _100 (0x00a5) come before _40
   * (0x00a6) and _70 (0x00a7). The ID order does not follow the number, and the same holds for
   * blue, cyan and navy.
   */
  public static final int toptab_black_0 = 0x7f0d00a3;
  public static final int toptab_black_10 = 0x7f0d00a4;
  public static final int toptab_black_100 = 0x7f0d00a5;
  public static final int toptab_black_40 = 0x7f0d00a6;
  public static final int toptab_black_70 = 0x7f0d00a7;
  public static final int toptab_black_sp1 = 0x7f0d00a8;
  public static final int toptab_blue_0 = 0x7f0d00a9;
  public static final int toptab_blue_10 = 0x7f0d00aa;
  public static final int toptab_blue_100 = 0x7f0d00ab;
  public static final int toptab_blue_40 = 0x7f0d00ac;
  public static final int toptab_blue_70 = 0x7f0d00ad;
  public static final int toptab_blue_sp1 = 0x7f0d00ae;
  public static final int toptab_blue_sp2 = 0x7f0d00af;
  /**
   * toptab_browser_edit_url_background (0x00b0) sits between the blue and cyan shades only because
   * of sort order.
   */
  public static final int toptab_browser_edit_url_background = 0x7f0d00b0;
  public static final int toptab_cyan_0 = 0x7f0d00b1;
  public static final int toptab_cyan_10 = 0x7f0d00b2;
  public static final int toptab_cyan_100 = 0x7f0d00b3;
  public static final int toptab_cyan_40 = 0x7f0d00b4;
  public static final int toptab_cyan_70 = 0x7f0d00b5;
  public static final int toptab_cyan_sp1 = 0x7f0d00b6;
  /**
   * Gray has only sp-suffixed entries, sp1 to sp6 at 0x00b7 to 0x00bc. Black, blue, cyan and navy
   * also have the 0/10/100/40/70 set, and red has only sp1 to sp3.
   */
  public static final int toptab_gray_sp1 = 0x7f0d00b7;
  public static final int toptab_gray_sp2 = 0x7f0d00b8;
  public static final int toptab_gray_sp3 = 0x7f0d00b9;
  public static final int toptab_gray_sp4 = 0x7f0d00ba;
  public static final int toptab_gray_sp5 = 0x7f0d00bb;
  public static final int toptab_gray_sp6 = 0x7f0d00bc;
  public static final int toptab_home_common_pressed = 0x7f0d00bd;
  public static final int toptab_home_common_pressed_foreground = 0x7f0d00be;
  public static final int toptab_home_picup_item_text_overlay = 0x7f0d00bf;
  public static final int toptab_navy_0 = 0x7f0d00c0;
  public static final int toptab_navy_10 = 0x7f0d00c1;
  public static final int toptab_navy_100 = 0x7f0d00c2;
  public static final int toptab_navy_40 = 0x7f0d00c3;
  public static final int toptab_navy_70 = 0x7f0d00c4;
  public static final int toptab_navy_sp1 = 0x7f0d00c5;
  /**
   * Team numbers sort as text too: team_1 is 0x00c6, then team_11 (0x00c7) and team_12 (0x00c8)
   * come ahead of team_2 (0x00c9). team_376 (0x00cb) falls between team_3 and team_4, so an ID
   * must be looked up by its full name, never by counting from team_1.
   */
  public static final int toptab_npb_team_1 = 0x7f0d00c6;
  public static final int toptab_npb_team_11 = 0x7f0d00c7;
  public static final int toptab_npb_team_12 = 0x7f0d00c8;
  public static final int toptab_npb_team_2 = 0x7f0d00c9;
  public static final int toptab_npb_team_3 = 0x7f0d00ca;
  public static final int toptab_npb_team_376 = 0x7f0d00cb;
  public static final int toptab_npb_team_4 = 0x7f0d00cc;
  public static final int toptab_npb_team_5 = 0x7f0d00cd;
  public static final int toptab_npb_team_6 = 0x7f0d00ce;
  public static final int toptab_npb_team_7 = 0x7f0d00cf;
  public static final int toptab_npb_team_8 = 0x7f0d00d0;
  public static final int toptab_npb_team_9 = 0x7f0d00d1;
  public static final int toptab_red_sp1 = 0x7f0d00d2;
  public static final int toptab_red_sp2 = 0x7f0d00d3;
  public static final int toptab_red_sp3 = 0x7f0d00d4;
  public static final int toptab_setting_common_text = 0x7f0d00d5;
  public static final int toptab_setting_logout_background = 0x7f0d00d6;
  public static final int toptab_setting_logout_pressed = 0x7f0d00d7;
  public static final int toptab_setting_notification = 0x7f0d00d8;
  /**
   * This entry is out of sequence, like the common_signin_btn_text pair. Its index is 0x0118,
   * while its neighbours toptab_setting_notification (0x00d8) and
   * toptab_weather_text_today_default (0x00d9) stay consecutive.
   */
  public static final int toptab_topics_article_text = 0x7f0d0118;
  public static final int toptab_weather_text_today_default = 0x7f0d00d9;
  /**
   * transparent is a resource ID like every other entry, not the integer 0 that
   * android.graphics.Color.TRANSPARENT holds. It has to be resolved through Resources before use.
   */
  public static final int transparent = 0x7f0d00da;
  public static final int username_edit = 0x7f0d00db;
  public static final int username_text = 0x7f0d00dc;
  /**
   * The wallet_ block runs in order from 0x00dd to 0x00e9. Two of its names,
   * wallet_primary_text_holo_light and wallet_secondary_text_holo_dark, take 0x0119 and 0x011a
   * instead.
   */
  public static final int wallet_bright_foreground_disabled_holo_light = 0x7f0d00dd;
  public static final int wallet_bright_foreground_holo_dark = 0x7f0d00de;
  public static final int wallet_bright_foreground_holo_light = 0x7f0d00df;
  public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f0d00e0;
  public static final int wallet_dim_foreground_holo_dark = 0x7f0d00e1;
  public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f0d00e2;
  public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f0d00e3;
  public static final int wallet_highlighted_text_holo_dark = 0x7f0d00e4;
  public static final int wallet_highlighted_text_holo_light = 0x7f0d00e5;
  public static final int wallet_hint_foreground_holo_dark = 0x7f0d00e6;
  public static final int wallet_hint_foreground_holo_light = 0x7f0d00e7;
  public static final int wallet_holo_blue_light = 0x7f0d00e8;
  public static final int wallet_link_text_light = 0x7f0d00e9;
  /**
   * Index 0x0119 is out of the run. Together with the next entry at 0x011a, it holds the highest
   * color ID, so the type spans 0x0000 to 0x011a.
   */
  public static final int wallet_primary_text_holo_light = 0x7f0d0119;
  public static final int wallet_secondary_text_holo_dark = 0x7f0d011a;
  /**
   * The run resumes at 0x00ea, one past wallet_link_text_light's 0x00e9.
   */
  public static final int weathermax_text = 0x7f0d00ea;
  public static final int weathermin_text = 0x7f0d00eb;
  /**
   * Six colors (black, blue, green, orange, pink, white) each have id, name and title entries, and
   * each of those has a _shadow partner, giving six IDs per color. Black covers 0x00ec to 0x00f1
   * and white ends at 0x010f.
   */
  public static final int wgt_black_id = 0x7f0d00ec;
  public static final int wgt_black_id_shadow = 0x7f0d00ed;
  public static final int wgt_black_name = 0x7f0d00ee;
  public static final int wgt_black_name_shadow = 0x7f0d00ef;
  public static final int wgt_black_title = 0x7f0d00f0;
  public static final int wgt_black_title_shadow = 0x7f0d00f1;
  public static final int wgt_blue_id = 0x7f0d00f2;
  public static final int wgt_blue_id_shadow = 0x7f0d00f3;
  public static final int wgt_blue_name = 0x7f0d00f4;
  public static final int wgt_blue_name_shadow = 0x7f0d00f5;
  public static final int wgt_blue_title = 0x7f0d00f6;
  public static final int wgt_blue_title_shadow = 0x7f0d00f7;
  public static final int wgt_green_id = 0x7f0d00f8;
  public static final int wgt_green_id_shadow = 0x7f0d00f9;
  public static final int wgt_green_name = 0x7f0d00fa;
  public static final int wgt_green_name_shadow = 0x7f0d00fb;
  public static final int wgt_green_title = 0x7f0d00fc;
  public static final int wgt_green_title_shadow = 0x7f0d00fd;
  public static final int wgt_orange_id = 0x7f0d00fe;
  public static final int wgt_orange_id_shadow = 0x7f0d00ff;
  public static final int wgt_orange_name = 0x7f0d0100;
  public static final int wgt_orange_name_shadow = 0x7f0d0101;
  public static final int wgt_orange_title = 0x7f0d0102;
  public static final int wgt_orange_title_shadow = 0x7f0d0103;
  public static final int wgt_pink_id = 0x7f0d0104;
  public static final int wgt_pink_id_shadow = 0x7f0d0105;
  public static final int wgt_pink_name = 0x7f0d0106;
  public static final int wgt_pink_name_shadow = 0x7f0d0107;
  public static final int wgt_pink_title = 0x7f0d0108;
  public static final int wgt_pink_title_shadow = 0x7f0d0109;
  public static final int wgt_white_id = 0x7f0d010a;
  public static final int wgt_white_id_shadow = 0x7f0d010b;
  public static final int wgt_white_name = 0x7f0d010c;
  public static final int wgt_white_name_shadow = 0x7f0d010d;
  public static final int wgt_white_title = 0x7f0d010e;
  public static final int wgt_white_title_shadow = 0x7f0d010f;
  /**
   * white (0x0110) is a different ID from common_white (0x0011) and from the wgt_white_ entries.
   * Changing the resource behind one of these names leaves the others as they are.
   */
  public static final int white = 0x7f0d0110;
  public static final int yja_search_background = 0x7f0d0111;
  public static final int yja_weather_border = 0x7f0d0112;
  public static final int yja_weather_clear_setting_background = 0x7f0d0113;
  public static final int yja_weather_location_setting_background = 0x7f0d0114;
  /**
   * This entry holds the last in-run index, 0x0115. The five out-of-run entries above take 0x0116
   * to 0x011a.
   */
  public static final int yja_weather_txt = 0x7f0d0115;
}
