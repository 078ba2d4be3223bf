/*
 * Maps each dimension resource name of the app to its int ID in Android's resource table, with
 * type byte 0x0a under package 0x7f. The 99 constants use every entry index from 0x0000 to 0x0062
 * exactly once. Unlike the color IDs, most indices here don't follow the sorted names, so an ID
 * can't be inferred from where its name falls. Each value is an ID to pass to
 * Resources.getDimension, getDimensionPixelSize or getDimensionPixelOffset, never a size in pixels
 * or dp.
 */
package jp.co.weltalin.android.yjtop;

/**
 * Holds constants only. As static final int literals they are copied into each class that reads
 * them when that class is compiled.
 */
public final class R$dimen {
  /**
   * This name comes first in the list yet holds entry 0x0048. toptab_borwser_header_serach_box,
   * three names later, holds 0x0000, the lowest dimen index.
   */
  public static final int home_module_height = 0x7f0a0048;
  public static final int home_module_width = 0x7f0a0049;
  public static final int pref_item_height = 0x7f0a004a;
  public static final int toptab_borwser_header_serach_box = 0x7f0a0000;
  /**
   * The major/minor height and width names take four consecutive indices, 0x004b to 0x004e, with
   * the heights first.
   */
  public static final int toptab_dialog_height_major = 0x7f0a004b;
  public static final int toptab_dialog_height_minor = 0x7f0a004c;
  public static final int toptab_dialog_width_major = 0x7f0a004d;
  public static final int toptab_dialog_width_minor = 0x7f0a004e;
  public static final int toptab_emg_padding_top = 0x7f0a004f;
  public static final int toptab_finance_item_center_width = 0x7f0a0019;
  public static final int toptab_finance_item_price_text = 0x7f0a001a;
  public static final int toptab_finance_item_title_text = 0x7f0a001b;
  public static final int toptab_header_search_text_margin_left = 0x7f0a001c;
  public static final int toptab_home_common_module_margin = 0x7f0a0001;
  public static final int toptab_home_common_title_padding_major = 0x7f0a0050;
  public static final int toptab_home_common_title_textsize = 0x7f0a000b;
  public static final int toptab_home_content_button_text_size = 0x7f0a000c;
  public static final int toptab_home_content_common_text_size = 0x7f0a000d;
  public static final int toptab_home_content_item_margin = 0x7f0a000e;
  public static final int toptab_home_content_item_padding = 0x7f0a000f;
  public static final int toptab_home_content_radio_text_size = 0x7f0a0010;
  public static final int toptab_home_content_width = 0x7f0a0011;
  public static final int toptab_home_image_campaign_text_size = 0x7f0a001d;
  public static final int toptab_home_notice_text_size = 0x7f0a0051;
  /**
   * toptab_home_pickup_height is 0x003d, while its neighbours by name are 0x0051 and 0x0052. The
   * jumps are only reordering, since every index up to 0x0062 is used once.
   */
  public static final int toptab_home_pickup_height = 0x7f0a003d;
  public static final int toptab_home_pickup_initial_scroll_distance = 0x7f0a0052;
  public static final int toptab_home_pickup_text_size = 0x7f0a0053;
  public static final int toptab_home_pickup_title_text_size = 0x7f0a0054;
  public static final int toptab_home_pim_carrier_menu_drawable_padding = 0x7f0a0035;
  public static final int toptab_home_pim_carrier_menu_padding = 0x7f0a001e;
  public static final int toptab_home_pim_carrier_menu_width = 0x7f0a0014;
  public static final int toptab_home_pim_common_text_size = 0x7f0a0055;
  public static final int toptab_home_pim_common_title_size = 0x7f0a0056;
  public static final int toptab_home_pim_fortune_width = 0x7f0a0015;
  public static final int toptab_home_pim_mail_width = 0x7f0a0016;
  public static final int toptab_home_pim_notice_content_height = 0x7f0a001f;
  public static final int toptab_home_pim_notice_no_data_text_size = 0x7f0a0057;
  public static final int toptab_home_pim_notice_text_size = 0x7f0a0058;
  public static final int toptab_home_pim_npb_height = 0x7f0a0020;
  public static final int toptab_home_pim_npb_icon_margin_left = 0x7f0a0021;
  public static final int toptab_home_pim_npb_icon_margin_right = 0x7f0a0036;
  public static final int toptab_home_pim_npb_score_font_size = 0x7f0a0037;
  public static final int toptab_home_pim_npb_score_width = 0x7f0a0022;
  public static final int toptab_home_pim_npb_status_font_size = 0x7f0a0038;
  public static final int toptab_home_pim_npb_status_width = 0x7f0a0023;
  public static final int toptab_home_pim_npb_team_font_size = 0x7f0a0039;
  public static final int toptab_home_pim_npb_team_width = 0x7f0a0024;
  public static final int toptab_home_pim_padding = 0x7f0a003a;
  public static final int toptab_home_pim_point_score_margin_left = 0x7f0a0025;
  public static final int toptab_home_pim_point_score_margin_top = 0x7f0a0026;
  public static final int toptab_home_pim_weather_height = 0x7f0a0059;
  public static final int toptab_home_pim_weather_popup_button_text_size = 0x7f0a005a;
  public static final int toptab_home_pim_weather_popup_margin_top = 0x7f0a005b;
  public static final int toptab_home_pim_weather_popup_message_text_size = 0x7f0a005c;
  public static final int toptab_home_pim_weather_popup_title_text_size = 0x7f0a005d;
  public static final int toptab_home_pim_weather_precip_margin_top = 0x7f0a003b;
  public static final int toptab_home_pim_weather_temp_height = 0x7f0a003c;
  public static final int toptab_home_pim_weather_temp_width = 0x7f0a0017;
  public static final int toptab_home_pim_weather_width = 0x7f0a0018;
  /**
   * The seven toptab_quriosity_item_ sizes run in name order from 0x0002 to 0x0008, as does the
   * toptab_search_ block from 0x0027 to 0x0031. Most other neighbours by name are far apart by
   * index.
   */
  public static final int toptab_quriosity_item_descriptions_textsize = 0x7f0a0002;
  public static final int toptab_quriosity_item_heading_textsize = 0x7f0a0003;
  public static final int toptab_quriosity_item_image_height = 0x7f0a0004;
  public static final int toptab_quriosity_item_image_width = 0x7f0a0005;
  public static final int toptab_quriosity_item_min_height = 0x7f0a0006;
  public static final int toptab_quriosity_item_text_margin = 0x7f0a0007;
  public static final int toptab_quriosity_item_text_spacing = 0x7f0a0008;
  public static final int toptab_search_button_width = 0x7f0a0027;
  public static final int toptab_search_cancel_margin_left = 0x7f0a0028;
  public static final int toptab_search_cancel_margin_right = 0x7f0a0029;
  /**
   * realtime_weight (0x002a) and realtime_width (0x002b) are both dimension resources. Both are
   * read through the same Resources dimension getters.
   */
  public static final int toptab_search_category_realtime_weight = 0x7f0a002a;
  public static final int toptab_search_category_realtime_width = 0x7f0a002b;
  public static final int toptab_search_category_text_size = 0x7f0a002c;
  public static final int toptab_search_header_margin_left = 0x7f0a002d;
  public static final int toptab_search_header_margin_right = 0x7f0a002e;
  public static final int toptab_search_item_margin_left = 0x7f0a002f;
  public static final int toptab_search_item_margin_right = 0x7f0a0030;
  public static final int toptab_topics_activity_list_width = 0x7f0a0031;
  public static final int toptab_topics_activity_text = 0x7f0a003e;
  public static final int toptab_topics_article_padding = 0x7f0a0032;
  public static final int toptab_topics_article_width = 0x7f0a0009;
  public static final int toptab_topics_image_padding = 0x7f0a0012;
  public static final int toptab_topics_image_width = 0x7f0a005e;
  public static final int toptab_topics_long_tab_weight = 0x7f0a0013;
  public static final int toptab_topics_long_tab_width = 0x7f0a000a;
  public static final int toptab_topics_small_text = 0x7f0a0033;
  public static final int toptab_topics_text = 0x7f0a0034;
  /**
   * The maximum lightbox height and width, 0x005f and 0x0060, sit near the top of the index range.
   * 0x0061 and 0x0062 go to the video topics icon padding and size below.
   */
  public static final int toptab_video_lightbox_max_height = 0x7f0a005f;
  public static final int toptab_video_lightbox_max_width = 0x7f0a0060;
  public static final int toptab_video_topics_height = 0x7f0a003f;
  public static final int toptab_video_topics_item_height = 0x7f0a0040;
  public static final int toptab_video_topics_item_icon_padding = 0x7f0a0061;
  public static final int toptab_video_topics_item_icon_size = 0x7f0a0062;
  public static final int toptab_video_topics_item_large_height = 0x7f0a0041;
  public static final int toptab_video_topics_item_large_title_size = 0x7f0a0042;
  public static final int toptab_video_topics_item_large_width = 0x7f0a0043;
  public static final int toptab_video_topics_item_padding = 0x7f0a0044;
  public static final int toptab_video_topics_item_padding_top = 0x7f0a0045;
  public static final int toptab_video_topics_item_title_size = 0x7f0a0046;
  /**
   * This last name holds entry 0x0047, one below home_module_height's 0x0048 at the top of the
   * list.
   */
  public static final int toptab_video_topics_item_width = 0x7f0a0047;
}
