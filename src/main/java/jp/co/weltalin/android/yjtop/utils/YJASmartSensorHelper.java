/*
 * Holds string constants for page names, the app ID, section IDs, search link and position codes,
 * and panel click IDs. Several values repeat across groups, e.g. TOPICS_LIST and
 * FIRST_CLICK_TOPICS_MAIN are both "topics_main", PAGE_SEARCH and SECTION_SEARCH_TOP are both
 * "search", and SECTION_SEARCH_TOPICS and FIRST_CLICK_TOPICS are both "topics". A value alone
 * therefore does not show which constant produced it.
 */
package jp.co.weltalin.android.yjtop.utils;

public class YJASmartSensorHelper {


    // コンテンツ
    public static final String HOME = "home";
    /**
     * Page and content names, grouped with HOME under the heading above.
     */
    public static final String BROWSER = "browser";
    public static final String CACHE = "cache";
    public static final String TOPICS_LIST = "topics_main";
    public static final String BOOKMARK = "bookmark";
    public static final String READITLATER = "readitlater";
    public static final String SETTING = "setting";
    public static final String SETTING_TV = "setting_tv";

    public static final String SETTING_FORTUNE = "setting_fortune";
    public static final String SETTING_WEATHER = "setting_weather";



    public static final String PAGE_SEARCH = "search";

    public static final String EDIT_CONTENTS = "edit_contents";

    // アプリID
    public static final String APP_ID = "yjapp_tab";

    // セクションID
    public static final String SECTION_SEARCH_TOP = "search";
    /**
     * Section IDs that share the search heading with SECTION_SEARCH_TOP.
     */
    public static final String SECTION_SEARCH_SEARCH_BOX = "sbox";
    public static final String SECTION_SEARCH_LONG_PRESS = "lpres";
    public static final String SECTION_SEARCH_EXTRA = "searchext";
    public static final String SECTION_SEARCH_GLOBAL = "global";
    public static final String SECTION_SEARCH_TOPICS = "topics";

    // 検索窓リンク
    public static final String SECTION_LINK_SEARCH_WEB = "srch";
    /**
     * Link codes for the search box, grouped with SECTION_LINK_SEARCH_WEB.
     */
    public static final String SECTION_LINK_SEARCH_REALTIME = "rts";
    public static final String SECTION_LINK_SEARCH_IMAGE = "isrch";
    public static final String SECTION_LINK_SEARCH_VIDEO = "video";
    public static final String SECTION_LINK_SEARCH_KNOWLEDGE = "chie";

    /**
     * Position codes for how a search was entered: history, suggestion, or neither.
     */
    public static final String POSITION_SEARCH_HISTORY = "h";
    public static final String POSITION_SEARCH_SUGGEST = "a";
    /**
     * The four-letter string "NULL", not a null reference.
     */
    public static final String POSITION_SEARCH_NONE = "NULL";

    // クロスパネルのクリックID
    public static final String FIRST_CLICK_BUZZ = "buzz";
    /**
     * Click IDs in the same group as FIRST_CLICK_BUZZ, each a distinct string within that group.
     */
    public static final String FIRST_CLICK_CLOSEUP = "closeup";
    public static final String FIRST_CLICK_NOTICE = "notice";
    public static final String FIRST_CLICK_TOPICS = "topics";
    public static final String FIRST_CLICK_TOPICS_MAIN = "topics_main";
    public static final String FIRST_CLICK_PICUP = "picup";
    public static final String FIRST_CLICK_PIM = "pim";
    public static final String FIRST_CLICK_SEARCH_BOX = "search_box";
    public static final String FIRST_CLICK_CONTENT_LIKE = "content_like";
    public static final String FIRST_CLICK_CONTENT_APPLI = "content_appli";
    public static final String FIRST_CLICK_CONTENT_SERVICE = "content_service";
    public static final String FIRST_CLICK_OTHER = "other";
}
