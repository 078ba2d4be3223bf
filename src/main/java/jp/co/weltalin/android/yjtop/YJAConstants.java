package jp.co.weltalin.android.yjtop;

import android.os.Build;

/**
 * Constants of the older generation: its section ids (the widgets' and the topics list's news
 * sections, the media feed's sections, the sections whose cache times are stored), the Google
 * search addresses the search widget opens, and the platform checks.
 */
public final class YJAConstants {

    /** The news topics' sections (1, the top news, is the older top tab's first topics tab): the widgets title them " - ニュース". */
    public static final Integer[] GROUP_SECTION_ARRAY_TOPICS_ALL = {1, 2, 4, 5, 20, 21, 22, 23, 24};

    /** The media feed's sections: the topics, the gourmet (27) and the one-line (28) sections. */
    public static final Integer[] GROUP_SECTION_ARRAY_MEDIAFEED_ALL = {1, 2, 4, 5, 20, 21, 22, 23, 24, 27, 28};

    /** Every section whose update job stores a cache time ("data_cache_time_" + id). */
    public static final Integer[] GROUP_SECTION_ARRAY_ALL = {1, 2, 4, 5, 20, 21, 22, 23, 24, 27, 28,
            -101, -102, -103, -301, -302, -406, -805, -901, -902, -903, -904};

    /** Sections with an expandable user content ("user_contents_expand_flag_" + id): none writes one. */
    public static final Integer[] GROUP_SECTION_ARRAY_USER_CONTENTS_ALL = {};

    /** A web search from the home-screen search widget: these hosts, paths and sources. */
    public static final String[] GOOGLE_HOST_LIST = {"www.google.com", "www.google.co.jp", "google.com", "google.co.jp"};
    public static final String[] GOOGLE_MOBILE_PATH_LIST = {"/search", "/m", "/m/search"};
    public static final String[] GOOGLE_SEARCH_SOURCE_WIDGET_LIST = {"android-launcher-widget", "android-search-app"};

    public static final class API_SUPPORTS_VERSION {
        public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

        private API_SUPPORTS_VERSION() {
        }
    }

    private YJAConstants() {
    }
}
