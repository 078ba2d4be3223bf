/*
 * Maps each layout resource name to the integer ID passed to layout inflation or setContentView.
 * The thirteen values fill 0x7f0300a3 to 0x7f0300af and rise in alphabetical order of the names,
 * although the fields are declared in another order.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class R$layout {
    /**
     * Declaration order does not matter here: normal_titlebar comes first yet holds 0x7f0300a5.
     */
    public static final int ycommonwidget_normal_titlebar=0x7f0300a5;
    public static final int ycommonwidget_search_querylist=0x7f0300a8;
    public static final int ycommonwidget_base_activity=0x7f0300a3;
    public static final int ycommonwidget_settings_geo_adapter_footer=0x7f0300ac;
    public static final int ycommonwidget_widget=0x7f0300ad;
    public static final int ycommonwidget_widget_target_over_ics=0x7f0300af;
    public static final int ycommonwidget_widget_l=0x7f0300ae;
    public static final int ycommonwidget_constellations_adapter=0x7f0300a4;
    public static final int ycommonwidget_settings_geo=0x7f0300aa;
    public static final int ycommonwidget_settings_geo_adapter=0x7f0300ab;
    public static final int ycommonwidget_search_main=0x7f0300a7;
    public static final int ycommonwidget_settings_activity=0x7f0300a9;
    public static final int ycommonwidget_search_invisible=0x7f0300a6;
}
