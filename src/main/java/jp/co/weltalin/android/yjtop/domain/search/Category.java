/*
 * Lists the search categories, each with its search endpoint URL, a tab identifier, a voice
 * identifier and a header flag. Lookups run either by enum name, with a caller-supplied fallback,
 * or by classifying a full URL. URL classification compares the host and path against a Uri parsed
 * once per constant, with one special case in which a realtime URL without a query is treated as a
 * web search.
 */
package jp.co.weltalin.android.yjtop.domain.search;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public enum Category {
    UNKNOWN("", "", "", false),
    WEB("https://search.weltalin.co.jp/search", "web", "vweb", true),
    IMAGE("https://search.weltalin.co.jp/image/search", "img", "vimg", true),
    VIDEO("https://search.weltalin.co.jp/video/search", "vd", "vvd", true),
    REALTIME("https://search.weltalin.co.jp/realtime/search", "realtime", "vrealtime", true),
    CHIEBUKURO("https://chiebukuro.weltalin.co.jp/search/", "chie", "vchie", false),
    SHOPPING("https://search.weltalin.co.jp/shopping", "ec", "vshp", false),
    MAP("https://map.weltalin.co.jp/mapsearch/search", "map", "vmap", false),
    NEWS("https://news.weltalin.co.jp/search/", "news", "vnews", false),
    AUCTION("https://auctions.weltalin.co.jp/search/search", "auc", "vauc", false),
    ACTIVITY("https://search.weltalin.co.jp/activity/", "activity", "vactivity", false),
    ;

    public final String url;
    public final String tabSlk;
    /**
     * The same value for every constant.
     */
    public final String cameraSlk = "camera";
    public final String voiceSlk;
    public final boolean isSerpHeader;

    /**
     * Filled by the static block below, which runs only after all constants are constructed, so
     * values() is complete at that point.
     */
    private final static Map<String, Category> BY_NAME = new HashMap<>();

    static {
        for (Category category : values()) {
            BY_NAME.put(category.name(), category);
        }
    }

    /**
     * Parsed once in the constructor so fromUrl does not reparse each constant's URL on every
     * call.
     */
    private final Uri mUri;

    Category(final String url, final String tabSlk, final String voiceSlk, final boolean isSerpHeader) {
        this.url = url;
        this.mUri = Uri.parse(url);
        this.tabSlk = tabSlk;
        this.voiceSlk = voiceSlk;
        this.isSerpHeader = isSerpHeader;
    }

    /**
     * An unknown name, a null name (HashMap allows a null key) and the name "UNKNOWN" all return
     * defaultValue.
     */
    public static Category fromName(String name, Category defaultValue) {
        final Category result = BY_NAME.get(name);
        if (result == null || result == UNKNOWN) {
            return defaultValue;
        }
        return result;
    }

    /**
     * Returns UNKNOWN for empty input, for a URL without a host or path, and for a URL that
     * matches no category.
     */
    public static Category fromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return UNKNOWN;
        }

        final Uri u = Uri.parse(url);
        final String host = u.getHost();
        final String path = u.getPath();

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            return UNKNOWN;
        }
        // Runs before the loop because the loop would classify any URL with the realtime host and
        // path as REALTIME; here a missing or empty p parameter turns it into WEB, so "<realtime
        // url>?p=abc" gives REALTIME while "<realtime url>" gives WEB.
        if (url.startsWith(REALTIME.url)) {
            final String p = u.getQueryParameter("p");
            if (p == null || p.isEmpty()) {
                return WEB;
            } else {
                return REALTIME;
            }
        }

        // Several constants share a host, so the path decides; the first matching constant in
        // declaration order wins.
        for (final Category c : values()) {
            if (c == UNKNOWN) {
                continue;
            }
            if (host.equals(c.mUri.getHost())) {
                final String p = c.mUri.getPath();
                // Needs an exact path or the path followed by ";" path parameters, so a URL whose
                // path is the WEB path plus "/x" does not match WEB, and a missing trailing slash
                // fails a constant whose path ends in "/".
                if (path.equals(p) || path.startsWith(p + ";")) {
                    return c;
                }
            }
        }
        return UNKNOWN;
    }
}
