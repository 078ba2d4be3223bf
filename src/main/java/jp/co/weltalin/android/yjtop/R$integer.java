/*
 * Holds IDs of the app's integer resources (type 0x09, indices 0x0000 to 0x0008). Each must be
 * read with Resources.getInteger, since toptab_gone, toptab_visible and the rest are IDs, not the
 * integers themselves.
 */
package jp.co.weltalin.android.yjtop;

public final class R$integer {
  public static final int google_play_services_version = 0x7f090005;
  public static final int toptab_browser_header_search_box_visibility = 0x7f090001;
  public static final int toptab_browser_header_search_icon_visibility = 0x7f090002;
  public static final int toptab_gone = 0x7f090006;
  public static final int toptab_header_login_visibility = 0x7f090004;
  public static final int toptab_invisible = 0x7f090007;
  public static final int toptab_screen_size_type = 0x7f090000;
  public static final int toptab_search_suggest_num_columns = 0x7f090003;
  public static final int toptab_visible = 0x7f090008;
}
