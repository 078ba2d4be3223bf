/*
 * Holds the parameters for downloading a theme: the URL, a file name taken from the URL, a title,
 * a theme id and an "n" crumb. They come either from a bare URL or from the query parameters of a
 * Uri. isValid checks that the needed values are present.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class KisekaeDownloadParams {

    public static final String DEFAULT_THEME_ID = "0000_basic";

    @NonNull
    private final String mDownloadUrl;
    @NonNull
    private final String mFileName;
    @Nullable
    private final String mTitle;
    @Nullable
    private final String mThemeId;
    @Nullable
    private final String mNCrumb;

    public KisekaeDownloadParams(@NonNull String downloadUrl) {
        this(downloadUrl, null, null, null);
    }

    /**
     * A missing query parameter comes back null; a null download value leaves the file name "", so
     * isValid fails.
     */
    public KisekaeDownloadParams(@NonNull Uri uri) {
        this(uri.getQueryParameter("download"), uri.getQueryParameter("title"), uri.getQueryParameter("themeId"), uri.getQueryParameter("n"));
    }

    private KisekaeDownloadParams(@NonNull String downloadUrl, @Nullable String title, @Nullable String themeId, @Nullable String nCrumb) {
        mDownloadUrl = downloadUrl;
        mFileName = getFileName(downloadUrl);
        mTitle = title;
        mThemeId = themeId;
        mNCrumb = nCrumb;
    }

    /**
     * Takes the last "/"-separated segment: "a/b/theme.zip" gives "theme.zip". String.split drops
     * trailing empty parts, so "a/b/" gives "b".
     */
    private String getFileName(String url) {
        if (url == null) {
            return "";
        }
        final String[] urls = url.split("/");
        return urls[urls.length - 1];
    }

    @NonNull
    public String downloadUrl() {
        return mDownloadUrl;
    }

    @NonNull
    public String fileName() {
        return mFileName;
    }

    @Nullable
    public String title() {
        return mTitle;
    }

    @Nullable
    public String themeId() {
        return mThemeId;
    }

    public boolean isDefaultTheme() {
        return DEFAULT_THEME_ID.equals(mThemeId);
    }

    @Nullable
    public String nCrumb() {
        return mNCrumb;
    }

    /**
     * Instances made by the URL-only constructor have a null title and theme id, so this returns
     * false for them.
     */
    public boolean isValid(boolean ignoreNCrumb) {

        if (TextUtils.isEmpty(downloadUrl())) {
            return false;
        }

        if (TextUtils.isEmpty(fileName())) {
            return false;
        }

        if (TextUtils.isEmpty(title())) {
            return false;
        }

        if (TextUtils.isEmpty(themeId())) {
            return false;
        }

        // The crumb is the only check that the flag skips.
        if (ignoreNCrumb) {
            return true;
        }

        return !TextUtils.isEmpty(nCrumb());
    }
}
