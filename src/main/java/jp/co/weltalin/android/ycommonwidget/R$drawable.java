/*
 * Maps each drawable resource name of the widget library to the integer ID that Android resource
 * lookups take to load the image. The fields are compile-time constants, so classes that read them
 * hold the numbers themselves, not a reference to this class. If a value here changes, those
 * classes must be recompiled. The 98 values run without gaps from 0x7f02022e to 0x7f02028f, rising
 * by one in alphabetical order of the names.
 */
package jp.co.weltalin.android.ycommonwidget;

/**
 * The 0x7f02 prefix is shared by every field, unlike colors at 0x7f0d or strings at 0x7f08. The
 * upper 16 bits of a number therefore tell which kind of resource it names.
 */
public final class R$drawable {
    /**
     * Lowest ID in the run. ycommonwidget_y_logo at 0x7f02028f is the highest, 0x61 above it,
     * which gives 98 entries.
     */
    public static final int ycommonwidget_arrow=0x7f02022e;
    public static final int ycommonwidget_badge=0x7f02022f;
    public static final int ycommonwidget_bg=0x7f020230;
    /**
     * bg, bg02 and bg_ics take three consecutive IDs, 0x7f020230 to 0x7f020232. Separate names
     * always get separate IDs, while device-dependent versions of a single drawable share one ID.
     */
    public static final int ycommonwidget_bg02=0x7f020231;
    public static final int ycommonwidget_bg_ics=0x7f020232;
    public static final int ycommonwidget_bg_reload_topicsbox=0x7f020233;
    public static final int ycommonwidget_bg_search_box=0x7f020234;
    public static final int ycommonwidget_bg_search_button=0x7f020235;
    public static final int ycommonwidget_bg_search_tab=0x7f020236;
    public static final int ycommonwidget_bg_search_ylogo=0x7f020237;
    public static final int ycommonwidget_bg_searchbox=0x7f020238;
    public static final int ycommonwidget_bg_topicsbox=0x7f020239;
    public static final int ycommonwidget_bg_ylogo_button=0x7f02023a;
    public static final int ycommonwidget_btn_box=0x7f02023b;
    /**
     * btn_box01 to btn_box04 take 0x7f02023c to 0x7f02023f. The same numbered four-entry pattern
     * repeats for btn_logo, btn_reload, searchbox and topicsbox, and each set is contiguous
     * because its names sort together.
     */
    public static final int ycommonwidget_btn_box01=0x7f02023c;
    public static final int ycommonwidget_btn_box02=0x7f02023d;
    public static final int ycommonwidget_btn_box03=0x7f02023e;
    public static final int ycommonwidget_btn_box04=0x7f02023f;
    public static final int ycommonwidget_btn_gps=0x7f020240;
    public static final int ycommonwidget_btn_gps_f=0x7f020241;
    public static final int ycommonwidget_btn_left_default=0x7f020242;
    public static final int ycommonwidget_btn_left_invalid=0x7f020243;
    public static final int ycommonwidget_btn_left_press=0x7f020244;
    public static final int ycommonwidget_btn_logo01=0x7f020245;
    public static final int ycommonwidget_btn_logo02=0x7f020246;
    public static final int ycommonwidget_btn_logo03=0x7f020247;
    public static final int ycommonwidget_btn_logo04=0x7f020248;
    public static final int ycommonwidget_btn_reload01=0x7f020249;
    public static final int ycommonwidget_btn_reload02=0x7f02024a;
    public static final int ycommonwidget_btn_reload03=0x7f02024b;
    public static final int ycommonwidget_btn_reload04=0x7f02024c;
    public static final int ycommonwidget_btn_right_default=0x7f02024d;
    public static final int ycommonwidget_btn_right_invalid=0x7f02024e;
    public static final int ycommonwidget_btn_right_press=0x7f02024f;
    public static final int ycommonwidget_btn_setting=0x7f020250;
    public static final int ycommonwidget_btn_settings_gps=0x7f020251;
    public static final int ycommonwidget_btn_soft_left=0x7f020252;
    public static final int ycommonwidget_btn_soft_right=0x7f020253;
    public static final int ycommonwidget_color_search_tab_text=0x7f020254;
    public static final int ycommonwidget_divide_temperature=0x7f020255;
    public static final int ycommonwidget_icon=0x7f020256;
    public static final int ycommonwidget_icon_fortune=0x7f020257;
    /**
     * icon_m01 through icon_m12 span twelve consecutive IDs, 0x7f020258 to 0x7f020263. That run
     * holds only while no other name sorts between them; an added name there would shift every
     * later value.
     */
    public static final int ycommonwidget_icon_m01=0x7f020258;
    public static final int ycommonwidget_icon_m02=0x7f020259;
    public static final int ycommonwidget_icon_m03=0x7f02025a;
    public static final int ycommonwidget_icon_m04=0x7f02025b;
    public static final int ycommonwidget_icon_m05=0x7f02025c;
    public static final int ycommonwidget_icon_m06=0x7f02025d;
    public static final int ycommonwidget_icon_m07=0x7f02025e;
    public static final int ycommonwidget_icon_m08=0x7f02025f;
    public static final int ycommonwidget_icon_m09=0x7f020260;
    public static final int ycommonwidget_icon_m10=0x7f020261;
    public static final int ycommonwidget_icon_m11=0x7f020262;
    public static final int ycommonwidget_icon_m12=0x7f020263;
    public static final int ycommonwidget_icon_reload=0x7f020264;
    public static final int ycommonwidget_icon_reload01=0x7f020265;
    public static final int ycommonwidget_icon_reload02=0x7f020266;
    public static final int ycommonwidget_icon_set01=0x7f020267;
    public static final int ycommonwidget_icon_set02=0x7f020268;
    public static final int ycommonwidget_icon_weather=0x7f020269;
    public static final int ycommonwidget_line_center=0x7f02026a;
    /**
     * search_apli_body and search_appli_body are two distinct names with adjacent IDs, 0x7f02026b
     * and 0x7f02026c. Code that refers to one never reaches the other.
     */
    public static final int ycommonwidget_search_apli_body=0x7f02026b;
    public static final int ycommonwidget_search_appli_body=0x7f02026c;
    public static final int ycommonwidget_search_clear_icon=0x7f02026d;
    public static final int ycommonwidget_search_icon=0x7f02026e;
    public static final int ycommonwidget_search_microphone_button=0x7f02026f;
    public static final int ycommonwidget_search_pen_icon=0x7f020270;
    public static final int ycommonwidget_search_search_button=0x7f020271;
    public static final int ycommonwidget_search_search_icon=0x7f020272;
    public static final int ycommonwidget_search_tab_body=0x7f020273;
    public static final int ycommonwidget_search_tab_btn=0x7f020274;
    public static final int ycommonwidget_search_tab_btn_active=0x7f020275;
    public static final int ycommonwidget_search_tab_btn_focus=0x7f020276;
    public static final int ycommonwidget_search_tab_btn_focus_active=0x7f020277;
    public static final int ycommonwidget_search_tab_btn_focus_pressed=0x7f020278;
    public static final int ycommonwidget_search_tab_btn_pressed=0x7f020279;
    public static final int ycommonwidget_search_ylogo=0x7f02027a;
    public static final int ycommonwidget_search_ylogo_focus=0x7f02027b;
    public static final int ycommonwidget_searchbox01=0x7f02027c;
    public static final int ycommonwidget_searchbox02=0x7f02027d;
    public static final int ycommonwidget_searchbox03=0x7f02027e;
    public static final int ycommonwidget_searchbox04=0x7f02027f;
    /**
     * serch_img sorts after searchbox04 because 'r' follows 'a'. That is why its ID, 0x7f020280,
     * directly follows 0x7f02027f.
     */
    public static final int ycommonwidget_serch_img=0x7f020280;
    public static final int ycommonwidget_set_divider=0x7f020281;
    public static final int ycommonwidget_set_search_bg=0x7f020282;
    public static final int ycommonwidget_set_title_bg=0x7f020283;
    public static final int ycommonwidget_softkey_bg=0x7f020284;
    public static final int ycommonwidget_sub_title_bg=0x7f020285;
    public static final int ycommonwidget_text_reload_topics=0x7f020286;
    public static final int ycommonwidget_text_topics=0x7f020287;
    public static final int ycommonwidget_textfield_default=0x7f020288;
    public static final int ycommonwidget_textfield_pressed=0x7f020289;
    public static final int ycommonwidget_textfield_selected=0x7f02028a;
    public static final int ycommonwidget_topicsbox01=0x7f02028b;
    public static final int ycommonwidget_topicsbox02=0x7f02028c;
    public static final int ycommonwidget_topicsbox03=0x7f02028d;
    public static final int ycommonwidget_topicsbox04=0x7f02028e;
    /**
     * Highest drawable ID. Any 0x7f02 number above 0x7f02028f is not defined by this table.
     */
    public static final int ycommonwidget_y_logo=0x7f02028f;
}
