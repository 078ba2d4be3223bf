/*
 * Each constant pairs a cache lifetime, held as ttl in timeUnit, with a string prefix used as the
 * cache key. key() returns the prefix alone, and key(suffix) appends a suffix to build per-item
 * keys. toCacheInfo packs the three values into a CacheInfo. Callers such as LocalEmgService pass
 * key(), ttl and timeUnit straight to a disk cache put.
 */
package jp.co.weltalin.android.yjtop.application.cache;

import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.yjtop.domain.cache.CacheInfo;

public enum CachePolicy {
    TOPLINK_1ST(5, TimeUnit.MINUTES, "getTopLink1st"),
    TOPLINK_2ND(5, TimeUnit.MINUTES, "topLink2ndList"),
    FLAG(5, TimeUnit.MINUTES, "getFlag"),
    PERSONAL_CONTENTS(15, TimeUnit.MINUTES, "personalContents"),
    /**
     * Units differ between constants: TOOL_LIST (1 HOURS) and NOTICE_LIST (60 MINUTES) are the
     * same span even though ttl reads 1 and 60, so compare lifetimes only after converting with
     * timeUnit.
     */
    TOOL_LIST(1, TimeUnit.HOURS, "toollist"),
    WEATHER(15, TimeUnit.MINUTES, "weather"),
    LOCATIONS(15, TimeUnit.MINUTES, "locations"),
    YMOBILE(0, TimeUnit.MILLISECONDS, "ymobile"),
    NOTICE_LIST(60, TimeUnit.MINUTES, "noticeList"),
    LOCAL_EMG(5, TimeUnit.MINUTES, "localEmgSet"),
    /**
     * QURIOSITY and QURIOSITY_TEST share the prefix "quriosity_", so key("a") gives "quriosity_a"
     * for both; only their lifetimes differ, 30 minutes against 10.
     */
    QURIOSITY(30, TimeUnit.MINUTES, "quriosity_"),
    QURIOSITY_TEST(10, TimeUnit.MINUTES, "quriosity_"),
    FOLLOW_STOCK(60, TimeUnit.MINUTES, "followStock"),
    GOOGLE_AD(30, TimeUnit.MINUTES, ""),
    TOPICS_HEADLINE(5, TimeUnit.MINUTES, "topics_cache"),
    NEWS_CONTENTS(5, TimeUnit.MINUTES, "news_contents_cache"),
    BUZZ_WEB_VIEW(30, TimeUnit.MINUTES, "buzzWebView"),
    BUZZ_MFE_WEBVIEW(30, TimeUnit.MINUTES, "buzzMfeWebView"),
    FOLLOW_FEED(30, TimeUnit.MINUTES, "followfeed"),
    FOLLOW_DETAIL(30, TimeUnit.MINUTES, "followDetail"),
    TOPICS_DETAIL(5, TimeUnit.MINUTES, "topics_detail"),
    LINKED_CONTENTS(30, TimeUnit.MINUTES, "new_recommend"),
    BOOKMARK_LIST(3, TimeUnit.MINUTES, "bookmark_list_"),
    BOOKMARK_FOLDER(3, TimeUnit.MINUTES, "bookmark_folder_"),
    PUSH_TOKEN(1, TimeUnit.DAYS, "pushToken"),
    PUSH_LIST(1, TimeUnit.MINUTES, "pushList"),
    HOME_NOTICE(15, TimeUnit.MINUTES, "homeNotice"),
    PUSH_LIST_TROUBLE_INFO(1, TimeUnit.MINUTES, "pushListTroubleInfo"),
    CALENDAR_EVENT_LIST(1, TimeUnit.MINUTES, "calendarEventList"),
    REVIEW(12, TimeUnit.HOURS, "review"),
    PROMOTIONS(10, TimeUnit.MINUTES, "promotions"),
    KISEKAE_SKIN(30, TimeUnit.MINUTES, "getSkin"),
    PUBLIC_PICKUPS(15, TimeUnit.MINUTES, "publicpickups"),
    VERSION_CHECK(1, TimeUnit.DAYS, "versionCheck"),
    BRAND_PANEL_AD(30, TimeUnit.MINUTES, "brandPanelAd"),
    PICKUP_BURST_RANKING(30, TimeUnit.MINUTES, "pickupBurstRanking"),
    CAMERA_SEARCH_STATUS(5, TimeUnit.MINUTES, "cameraSearchStatus"),
    COMIC(30, TimeUnit.MINUTES, "comicEvent"),
    CROSS_USE(5, TimeUnit.MINUTES, "crossUse"),
    COUPON_WEB(5, TimeUnit.MINUTES, "couponWeb"),
    COUPON_COUPONS(5, TimeUnit.MINUTES, "couponCoupons_"),
    COUPON_BRANDS(5, TimeUnit.MINUTES, "couponBrands"),
    COUPON_PICKUP(5, TimeUnit.MINUTES, "couponPickup"),
    COUPON_ARTICLES(5, TimeUnit.MINUTES, "couponArticles"),
    SLOT_COUNT(5, TimeUnit.MINUTES, "slotCount_"),
    LYP_PREMIUM(10, TimeUnit.MINUTES, "lypPremium"),
    STREAM_TABS(1, TimeUnit.DAYS, "streamTabs"),
    TREND_PERSON(10, TimeUnit.MINUTES, "trendPerson"),
    LOCAL_TOPLINK_2ND(5, TimeUnit.MINUTES, "localTopLink2ndList"),
    LUIGI(30, TimeUnit.MINUTES, "luigi"),
    DISCOVERY(5, TimeUnit.MINUTES, "discovery_"),
    ALL_TOPICS_AD(30, TimeUnit.MINUTES, "allTopicsAd"),
    HOROSCOPES(15, TimeUnit.MINUTES, "horoscopes"),
    WEATHER_FORECAST(15, TimeUnit.MINUTES, "weatherForecast"),
    LAUNDRY_INDEX(15, TimeUnit.MINUTES, "laundryIndex"),
    FINANCE(15, TimeUnit.MINUTES, "finance"),
    TREND_SEARCH_WORD_RANKING(5, TimeUnit.MINUTES, "trendSearchWordRanking"),
    TREND_RANKING(10, TimeUnit.MINUTES, "trendRanking"),
    CETUS_USER_INFO(15, TimeUnit.MINUTES, "cetusUserInfo");

    /**
     * A count of timeUnit, not of milliseconds; for example, PUSH_TOKEN holds 1 with DAYS.
     */
    public final long ttl;
    public final TimeUnit timeUnit;
    public final String prefix;

    /**
     * Returns the bare prefix; LocalEmgService uses this form as the single key for LOCAL_EMG.
     */
    public String key() {
        return prefix;
    }

    /**
     * Joins the two strings with no separator, so any underscore must already end the prefix; for
     * example, BOOKMARK_LIST.key("42") gives "bookmark_list_42".
     */
    public String key(String suffix) {
        return prefix + suffix;
    }

    CachePolicy(long ttl, TimeUnit timeUnit, String prefix) {
        this.ttl = ttl;
        this.timeUnit = timeUnit;
        this.prefix = prefix;
    }

    /**
     * The argument order here is (ttl, prefix, timeUnit), unlike the enum constructor's (ttl,
     * timeUnit, prefix), so check the order when editing either one.
     */
    public CacheInfo toCacheInfo() {
        return new CacheInfo(ttl, prefix, timeUnit);
    }
}
