/*
 * Builds the fr tracking values attached to search requests by joining a device prefix with a
 * fixed suffix, and maps an incoming fr back to the screen it came from. Each instance reads the
 * tablet flag from the ScreenSizeService taken from the DomainRegistry at construction, so every
 * instance getter uses "yjapptab_and" on tablets and "yjapp3_and" otherwise. OriginService pairs
 * each origin with a plain suffix and a pickup-ranking suffix. getFrParam and
 * getPickupRankingFrParam pick a constant by ordinal, and the static findOriginService strips a
 * prefix and matches either suffix.
 */
package jp.co.weltalin.android.yjtop.application.search;

import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService;

import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * 検索画面のリクエストに付与するfrパラメータを生成する
 */
public class SearchFr {

    /**
     * Declaration order matters: getFrParam and getPickupRankingFrParam index values() by an int,
     * and findOriginService returns the first match, so reordering or inserting constants changes
     * both results.
     */
    public enum OriginService {

        /**
         * HOME and VOICE_KEYBOARD share an empty fr, so a bare prefix such as "yjapp3_and"
         * resolves to HOME, the earlier constant.
         */
        HOME("", "_hp_krank"),
        TOPICS_DETAIL("_wvc", "_wvc_krank"),
        ARTICLE_DETAIL("_pacific", "_pacific_krank"),
        BROWSER("_wv", "_wv_krank"),
        CHIEBUKURO("_chiedtl", "_chiedtl_krank"),
        SHORTCUT("_hsc", "_hsc_krank"),
        WINDOW_LIST("_nwsb", "_nwsb_krank"),
        VOICE_KEYBOARD("", "_yjvoice_key_krank"),
        TREND_HEADER("_trend", "_trend_krank");

        public final String fr;

        // pickup_ranking_fr は origin_service とほぼ同じだが若干異なるので、別で保持しておく
        public final String pickupRankingFr;

        OriginService(String fr, String pickupRankingFr) {
            this.fr = fr;
            this.pickupRankingFr = pickupRankingFr;
        }
    }

    /**
     * Returns s with "cid_" in front unless it is empty, e.g. "abc" gives "cid_abc" and "" stays
     * "". s must not be null, because isEmpty is called on it.
     */
    public static String addCidPrefix(String s) {

        if (!s.isEmpty()) {
            s = "cid_" + s;
        }

        return s;
    }

    /**
     * A null or empty fr returns default_. Otherwise one leading "yjapp3_and" or "yjapptab_and" is
     * removed and the remainder is compared with both suffixes of each constant; e.g.
     * "yjapptab_and_wv_krank" becomes "_wv_krank" and yields BROWSER. A remainder that matches no
     * suffix also returns default_.
     */
    public static OriginService findOriginService(String fr, OriginService default_) {

        if (TextUtils.isEmpty(fr)) {
            return default_;
        }

        String removedPrefixFr = fr.replaceFirst(String.format("^(%s|%s)", "yjapp3_and", "yjapptab_and"), "");

        for (OriginService os : OriginService.values()) {
            if (os.fr.equals(removedPrefixFr) || os.pickupRankingFr.equals(removedPrefixFr)) {
                return os;
            }
        }

        return default_;
    }

    private String getFrPrefix(boolean from_tab) {
        return from_tab ?
                "yjapptab_and" :
                "yjapp3_and";
    }

    private String addPrefix(String s) {

        // The tablet flag is read on every call rather than cached, so the prefix follows whatever
        // the service currently reports.
        String prefix = getFrPrefix(settings.isTablet());

        return new StringBuilder(prefix).append(s).toString();
    }

    private final ScreenSizeService settings;

    public SearchFr(DomainRegistry container) {
        settings = container.getScreenSizeService();
    }

    /**
     * swdt
     */
    public String getSwdtParam() {
        // Same result as addPrefix("_swdt"), e.g. "yjapp3_and_swdt" on a phone.
        return getFrPrefix(settings.isTablet()) + "_swdt";
    }

    /**
     * brcd
     */
    public String getBrcdParam() {
        return addPrefix("_brcd");
    }

    /**
     * chiedtl
     */
    public String getChiedtlParam() {
        return addPrefix("_chiedtl");
    }

    /**
     * cbs
     */
    public String getCbsParam() {
        return addPrefix("_cbs");
    }

    /**
     * menu
     */
    public String getMenuParam() {
        return addPrefix("_menu");
    }

    /**
     * fr
     */
    public String getFrParam(int originValue) {
        String fr = "";

        OriginService[] originServices = OriginService.values();
        // An ordinal outside 0..length-1 leaves the empty string. Otherwise, e.g., ordinal 4
        // (CHIEBUKURO) on a phone gives "yjapp3_and_chiedtl", while ordinal 0 (HOME) gives the
        // bare prefix.
        if (originValue >= 0 && originValue < originServices.length) {
            fr = addPrefix(originServices[originValue].fr);
        }

        return fr;
    }

    /**
     * ts
     */
    public String getTsParam() {
        return getFrPrefix(settings.isTablet()) + "_ts";
    }

    /**
     * pickup_ranking_fr
     */
    public String getPickupRankingFrParam(int originValue) {
        String fr = "";

        OriginService[] originServices = OriginService.values();
        // Same bounds rule as getFrParam but with the ranking suffix, e.g. ordinal 0 on a tablet
        // gives "yjapptab_and_hp_krank".
        if (originValue >= 0 && originValue < originServices.length) {
            fr = addPrefix(originServices[originValue].pickupRankingFr);
        }

        return fr;
    }

    /**
     * sbs_rq
     */
    public String getSbsRqParam() {
        return addPrefix("_sbs_rq");
    }

    /**
     * sel
     */
    public String getSelParam() {
        return addPrefix("_sel");
    }

    /** The search of a text selected in an in-app page (the select-and-search popup there). */
    public String getInAppSearchParam() {
        return addPrefix("_sel_inapp");
    }

    /** The search of a copied text (the clipboard offer). */
    public String getClipboardParam() {
        return addPrefix("_clpbrd");
    }

    /**
     * trend_nw
     */
    public String getTrendNwParam() {
        return addPrefix("_trend_nw");
    }

    /**
     * trend_sbs_rq
     */
    public String getTrendSbsRqParam() {
        return addPrefix("_trend_sbs_rq");
    }

    /**
     * trend_live
     */
    public String getTrendLiveParam() {
        return addPrefix("_trend_live");
    }

    /**
     * trend_rank
     */
    public String getTrendRankParam() {
        return addPrefix("_trend_rank");
    }

    /**
     * yjvoice_srchmode
     */
    public String getYjvoiceSrchmodeParam() {
        return addPrefix("_yjvoice_srchmode");
    }

    /**
     * yjvoice_tpcache
     */
    public String getYjvoiceTpcacheParam() {
        return addPrefix("_yjvoice_tpcache");
    }

    /**
     * yjvoice_chiedtl
     */
    public String getYjvoiceChiedtlParam() {
        return addPrefix("_yjvoice_chiedtl");
    }

    /**
     * yjvoice_browser
     */
    public String getYjvoiceBrowserParam() {
        return addPrefix("_yjvoice_browser");
    }

    /**
     * yjvoice_vscm
     */
    public String getYjvoiceVscmParam() {
        return addPrefix("_yjvoice_vscm");
    }

    /**
     * vhint
     */
    public String getVhintParam() {
        return addPrefix("_vhint");
    }

    /**
     * yjvoice_home
     */
    public String getYjvoiceHomeParam() {
        return addPrefix("_yjvoice_home");
    }

    /**
     * yjvoice_web
     */
    public String getYjvoiceWebParam() {
        return addPrefix("_yjvoice_web");
    }

    /**
     * swdt_yjvoice
     */
    public String getSwdtYjvoiceParam() {
        return addPrefix("_swdt_yjvoice");
    }
}
