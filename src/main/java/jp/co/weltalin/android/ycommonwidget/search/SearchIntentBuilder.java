package jp.co.weltalin.android.ycommonwidget.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the intent that opens a search or top page URL: in the portal app when it is installed
 * (or in the app package given), otherwise in any browser.
 */
public class SearchIntentBuilder {

    /** Package of the portal app that shows search results itself. */
    static final String SEARCH_APP_PACKAGE = "jp.co.weltalin.android.yjtop";

    private final String url;
    private Context context;
    private String extraQuery;
    private String appId;
    private String appPackage;

    public SearchIntentBuilder(String url) {
        this.url = url;
    }

    public SearchIntentBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Query text appended to the URL as is ("a=b&c=d"). */
    public void setExtraQuery(String extraQuery) {
        this.extraQuery = extraQuery;
    }

    /** Id of the app the search comes from, sent as the appid parameter. */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** App that should open the page, when it is installed. */
    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setPackageName(String packageName) {
        setAppPackage(packageName);
    }

    public Intent build() {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(appId)) {
            uri.appendQueryParameter("appid", appId);
        }
        String target = uri.build().toString();
        if (!TextUtils.isEmpty(extraQuery)) {
            target += (target.contains("?") ? "&" : "?") + extraQuery;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        String pkg = !TextUtils.isEmpty(appPackage) ? appPackage
                : (context != null && isSearchAppAvailable(context) ? SEARCH_APP_PACKAGE : null);
        if (pkg != null && context != null && isInstalled(context, pkg)) {
            intent.setPackage(pkg);
        }
        return intent;
    }

    /**
     * @return true when the portal app, which shows search results itself, is installed
     */
    public static boolean isSearchAppAvailable(Context context) {
        return isInstalled(context, SEARCH_APP_PACKAGE);
    }

    /**
     * @return whether the logo opens the app's own top page (when the portal app is there)
     */
    public static Boolean useAppTopUrl(Activity activity) {
        return isSearchAppAvailable(activity);
    }

    /**
     * @return true when the device has a connected network
     */
    public static boolean isConnected(Context context) {
        android.net.ConnectivityManager cm =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
