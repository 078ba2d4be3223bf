/*
 * Maps each view ID name used by the widget library's layouts to the integer that view lookups
 * such as findViewById use to address one view. The constants are copied into every class that
 * reads them, so changing a value requires recompiling those classes. Names are listed
 * alphabetically with upper-case names first, but the values do not follow that order. Together
 * the values fill every number from 0x7f0e0301 to 0x7f0e0355, 85 in all, with no duplicates.
 */
package jp.co.weltalin.android.ycommonwidget;

/**
 * Every value carries the 0x7f0e prefix, distinct from drawable (0x7f02), layout (0x7f03) and
 * string (0x7f08) IDs here. A number's kind can therefore be read from its upper 16 bits.
 */
public final class R$id {
    /**
     * Upper-case names sort before lower-case ones, so EditTextGeo heads the list even though its
     * value, 0x7f0e032e, is mid-range. The smallest value, 0x7f0e0301, belongs to
     * ycommonwidget_adView.
     */
    public static final int ycommonwidget_EditTextGeo=0x7f0e032e;
    public static final int ycommonwidget_ImageViewConstellationsItem=0x7f0e0306;
    public static final int ycommonwidget_ListViewGeo=0x7f0e032f;
    public static final int ycommonwidget_ProgressBarMore=0x7f0e0332;
    public static final int ycommonwidget_RelativeLayoutItemFooter=0x7f0e0331;
    public static final int ycommonwidget_TextViewConstellationsItem=0x7f0e0307;
    public static final int ycommonwidget_TextViewFooter=0x7f0e0333;
    public static final int ycommonwidget_TextViewTitle=0x7f0e0330;
    public static final int ycommonwidget_TextViewTitlebar=0x7f0e0309;
    public static final int ycommonwidget_adView=0x7f0e0301;
    public static final int ycommonwidget_baseKeypadLayout=0x7f0e0303;
    public static final int ycommonwidget_baseLayout=0x7f0e0302;
    public static final int ycommonwidget_baseSoftLeftButton=0x7f0e0304;
    public static final int ycommonwidget_baseSoftRightButton=0x7f0e0305;
    /**
     * Four button IDs pair with image IDs of the same suffix, each image one above its button:
     * Terms 0x326/0x327, PrivacyPolicy 0x328/0x329, Guidelines 0x32a/0x32b and Help 0x32c/0x32d.
     */
    public static final int ycommonwidget_buttonGuidelines=0x7f0e032a;
    public static final int ycommonwidget_buttonHelp=0x7f0e032c;
    public static final int ycommonwidget_buttonPrivacyPolicy=0x7f0e0328;
    public static final int ycommonwidget_buttonSettingClearSearchHistory=0x7f0e0323;
    public static final int ycommonwidget_buttonSettingConstellations=0x7f0e031c;
    public static final int ycommonwidget_buttonSettingGeo=0x7f0e0318;
    public static final int ycommonwidget_buttonSettingGps=0x7f0e0319;
    public static final int ycommonwidget_buttonTerms=0x7f0e0326;
    public static final int ycommonwidget_checkSettingSearchAssist=0x7f0e0321;
    public static final int ycommonwidget_date=0x7f0e0337;
    public static final int ycommonwidget_day=0x7f0e0338;
    public static final int ycommonwidget_fortune=0x7f0e033c;
    public static final int ycommonwidget_fortune_name=0x7f0e033e;
    public static final int ycommonwidget_fortune_score=0x7f0e033f;
    public static final int ycommonwidget_fortune_score_text=0x7f0e0340;
    public static final int ycommonwidget_imageGuidelines=0x7f0e032b;
    public static final int ycommonwidget_imageHelp=0x7f0e032d;
    public static final int ycommonwidget_imagePrivacyPolicy=0x7f0e0329;
    public static final int ycommonwidget_imageTerms=0x7f0e0327;
    public static final int ycommonwidget_layoutSettingSearchAssist=0x7f0e031f;
    public static final int ycommonwidget_layoutTitlebar=0x7f0e0308;
    public static final int ycommonwidget_layout_date=0x7f0e0335;
    public static final int ycommonwidget_layout_fortune=0x7f0e033a;
    public static final int ycommonwidget_layout_loading_topics=0x7f0e0350;
    public static final int ycommonwidget_layout_reload_topics=0x7f0e034c;
    /**
     * layout_separator1 to layout_separator4 are four unrelated numbers, 0x7f0e0336, 0x7f0e033b,
     * 0x7f0e034b and 0x7f0e034d. Each one has to be looked up on its own rather than by offset.
     */
    public static final int ycommonwidget_layout_separator1=0x7f0e0336;
    public static final int ycommonwidget_layout_separator2=0x7f0e033b;
    public static final int ycommonwidget_layout_separator3=0x7f0e034b;
    public static final int ycommonwidget_layout_separator4=0x7f0e034d;
    public static final int ycommonwidget_layout_temperature=0x7f0e0342;
    public static final int ycommonwidget_layout_topics=0x7f0e0352;
    public static final int ycommonwidget_layout_weather=0x7f0e0341;
    public static final int ycommonwidget_logo=0x7f0e0334;
    public static final int ycommonwidget_progressbar_fortune=0x7f0e033d;
    public static final int ycommonwidget_progressbar_reload_topics=0x7f0e0355;
    public static final int ycommonwidget_progressbar_weather=0x7f0e0344;
    public static final int ycommonwidget_reload_topics=0x7f0e034e;
    public static final int ycommonwidget_search_add_to_searchbox=0x7f0e0317;
    public static final int ycommonwidget_search_appli_logo=0x7f0e030b;
    public static final int ycommonwidget_search_box=0x7f0e034a;
    public static final int ycommonwidget_search_frame=0x7f0e030a;
    public static final int ycommonwidget_search_query=0x7f0e030c;
    public static final int ycommonwidget_search_query_list=0x7f0e0315;
    public static final int ycommonwidget_search_query_list_text=0x7f0e0316;
    public static final int ycommonwidget_search_search_button=0x7f0e030d;
    /**
     * search_search_tab is 0x7f0e030e, and the six search_search_tab_ IDs follow at 0x7f0e030f to
     * 0x7f0e0314 in the order web, realtime, image, chiebukuro, news, app. That differs from the
     * alphabetical order in which they are listed.
     */
    public static final int ycommonwidget_search_search_tab=0x7f0e030e;
    public static final int ycommonwidget_search_search_tab_app=0x7f0e0314;
    public static final int ycommonwidget_search_search_tab_chiebukuro=0x7f0e0312;
    public static final int ycommonwidget_search_search_tab_image=0x7f0e0311;
    public static final int ycommonwidget_search_search_tab_news=0x7f0e0313;
    public static final int ycommonwidget_search_search_tab_realtime=0x7f0e0310;
    public static final int ycommonwidget_search_search_tab_web=0x7f0e030f;
    public static final int ycommonwidget_setting=0x7f0e0354;
    public static final int ycommonwidget_textSettingClearSearchHistory=0x7f0e0324;
    public static final int ycommonwidget_textSettingConstellations=0x7f0e031e;
    public static final int ycommonwidget_textSettingFortune=0x7f0e031d;
    public static final int ycommonwidget_textSettingGeo=0x7f0e031b;
    public static final int ycommonwidget_textSettingLocation=0x7f0e031a;
    public static final int ycommonwidget_textSettingSearchAssist=0x7f0e0320;
    public static final int ycommonwidget_textSettingSearchAssistEnabled=0x7f0e0322;
    public static final int ycommonwidget_textVersion=0x7f0e0325;
    public static final int ycommonwidget_text_loading_topics=0x7f0e0351;
    public static final int ycommonwidget_text_reload_topics=0x7f0e034f;
    public static final int ycommonwidget_text_topics=0x7f0e0353;
    public static final int ycommonwidget_time=0x7f0e0339;
    public static final int ycommonwidget_weather=0x7f0e0343;
    public static final int ycommonwidget_weather_detail=0x7f0e0345;
    /**
     * weather_max, weather_max_celsius, weather_min and weather_min_celsius take the consecutive
     * values 0x7f0e0346 to 0x7f0e0349. The max and min pairs sit next to each other in number as
     * well as in name.
     */
    public static final int ycommonwidget_weather_max=0x7f0e0346;
    public static final int ycommonwidget_weather_max_celsius=0x7f0e0347;
    public static final int ycommonwidget_weather_min=0x7f0e0348;
    /**
     * weather_min_celsius closes the listing. The top value of the range, 0x7f0e0355, belongs to
     * progressbar_reload_topics.
     */
    public static final int ycommonwidget_weather_min_celsius=0x7f0e0349;
}
