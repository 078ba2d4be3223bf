/*
 * Routes URLs and package names to a target. http and https open the in-app browser; market: opens
 * an external handler. A bare package name launches the installed app or offers its store page,
 * and other schemes are rejected. Helpers check installed packages, open map apps or the stock
 * browser for a URL, open the store app for store links, and opt the user into slide search from a
 * special suggestion URL. Launch results come back as a UrlType so callers can react to what
 * happened.
 */
package jp.co.weltalin.android.yjtop.utils;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import jp.co.weltalin.android.common.YDialogUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;

public class YJALauncherHelper {

	private static final String TAG = YJALauncherHelper.class.getSimpleName();
	
	private static final String SUGGEST_SLIDE_SEARCH_URL = "yjand://slidesearch/";

	private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
	private static final String HOSTNAME_GOOGLE_PLAY = "play.google.com";
	private static final String PACKAGENAME_GMAP = "com.google.android.apps.maps";
	private static final String PACKAGENAME_YMAP = "jp.co.weltalin.android.apps.map";
	private static final String PACKAGE_NAME_DEFAULT_BROWSER = "com.android.browser";
	private static final String PACKAGE_NAME_DEFAULT_MARKET = "com.android.vending";

	/**
	 * Outcome of launch. INVALID means empty, unparsable or unsupported input. Web means the
	 * in-app browser opened. App means an activity was started directly. Market means the package
	 * was not launchable and the store path was taken.
	 */
	public static enum UrlType {
		INVALID,
		Web,
		App,
		Market
	}
	
    public static UrlType launch(Activity activity, String url) {
        Uri uri;
    	// Empty or null input returns INVALID before any parsing.
    	if (TextUtils.isEmpty(url)) {
            return UrlType.INVALID;

        } else {
        	try {
        		uri = Uri.parse(url);
        	} catch (Exception e) {
        		return UrlType.INVALID;
        	}
        }

        // A string with no colon, such as a package name "a.b.c", parses with a null scheme and
        // falls into the package branch.
        String scheme = uri.getScheme();

        if ("http".equals(scheme) || "https".equals(scheme)) {
        	BrowserActivity.start(activity, uri);
            return UrlType.Web;

        } else if ("market".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return UrlType.App;

        } else if (scheme == null) {//パッケージ
            // URL がパッケージ名だった場合の処理
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(url);
            if (intent != null) {
                activity.startActivity(intent);
                return UrlType.App;

            } else {
            	// Uses the generic not-found message; the private overload lets a caller supply
            	// its own text.
            	launchMarket(activity, url, R.string.yjtop_url_app_not_found);
            	return UrlType.Market;
            }

        } else {
            return UrlType.INVALID;
        }
    }

    /**
	 * Kakao Talkを起動する
     */
    public static UrlType launchKakao(Activity activity) {
    	// Delegates to the three-argument launch with a fixed package name, so the not-found
    	// dialog shows text specific to that app.
    	return launch(activity,
    			"com.kakao.talk", R.string.yjtop_url_kakaotalk_not_found);
    }

    // アプリが見つからない時のダイアログ文言を引数で指定する
    private static UrlType launch(Activity activity, String url, int textId) {
        Uri uri;
        if (TextUtils.isEmpty(url)) {
            return UrlType.INVALID;

        } else {
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                return UrlType.INVALID;
            }
        }

        String scheme = uri.getScheme();

        if ("http".equals(scheme) || "https".equals(scheme)) {
            BrowserActivity.start(activity, uri);
            return UrlType.Web;

        } else if ("market".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return UrlType.App;

        } else if (scheme == null) {//パッケージ
            // URL がパッケージ名だった場合の処理
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(url);
            if (intent != null) {
                activity.startActivity(intent);
                return UrlType.App;

            } else {
            	launchMarket(activity, url, textId);
                return UrlType.Market;
            }

        } else {
            return UrlType.INVALID;
        }
    }

    // 未インストールならダイアログを出し、Google Playへ誘導する
    private static void launchMarket(final Activity activity, final String packageName, int textId) {
        // The dialog appears only when the package lookup throws NameNotFoundException. If the
        // package exists but has no launch intent, nothing is shown.
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            YDialogUtils.buildMessageDialog(activity,
                    textId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The store URL is the details page for the package with a fixed referrer
                    // parameter. If the store app cannot be opened for it, the in-app browser
                    // shows the page instead.
                    String marketUrl = GOOGLE_PLAY_URL + packageName + "&referrer=yjtop_app";

                    if (!launchGooglePlay(activity, marketUrl)) {
                        BrowserActivity.start(activity, marketUrl);
                    }
                }
            }).show();
        }
    }

    /**
     * Same check as hasApp, with a fixed package name.
     */
    public static boolean hasYAndroid(Context context) {
        boolean isOk;
        try {
            context.getPackageManager().getPackageInfo(
                    "jp.co.weltalin.android.yandroid2", 0);
            isOk = true;
        } catch (PackageManager.NameNotFoundException e) {
            isOk = false;
        }
        return isOk;
    }

    /**
     * True when the package manager knows the package; this does not tell whether the package has
     * a launcher activity.
     */
    public static boolean hasApp(Context context, String packageName) {
        boolean isOk;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            isOk = true;
        } catch (PackageManager.NameNotFoundException e) {
            isOk = false;
        }
        return isOk;
    }

    /**
     * アプリ選択してリンクを表示する
     * @param context
     * @param url
     */
    public static final void launchAppSelect(Context context, String url) {
		// The system resolves the handler for the URL, possibly by asking the user to pick one.
		// Exceptions from startActivity are not caught here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
    }

    /**
     * ヤフー地図アプリが所持されていたら起動する
     * @param context
     * @param url
     */
    public static final boolean launchYMap(Context context, String url) {
    	return launchPackageForUrl(context, PACKAGENAME_YMAP, url);
    }

    /**
     * Google Mapアプリケーションが所持されていたら起動する
     * @param context
     * @param url
     */
    public static final boolean launchGMap(Context context, String url){
    	return launchPackageForUrl(context, PACKAGENAME_GMAP, url);
    }

    /**
     * Queries the activities that can view the URL and launches only if one of them belongs to
     * packageName. Returns false when none matches, leaving the caller to fall back.
     */
    private static final boolean launchPackageForUrl(Context context, String packageName, String url) {
    	boolean rst = false;

    	PackageManager pm = context.getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_VIEW);

    	intent.setData(Uri.parse(url));

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info : list) {
        	// ActivityInfo.permission は権限に関するものなので ActivityInfo.packageName で
        	if (TextUtils.equals(info.activityInfo.packageName, packageName)) {

        		// The package's launch intent is reused with the view action and the URL, so the
        		// URL opens in that app.
        		Intent appIntent = pm.getLaunchIntentForPackage(packageName);
        		appIntent.setAction(Intent.ACTION_VIEW);
        		appIntent.setData(Uri.parse(url));
    	        context.startActivity(appIntent);

    	        rst = true;
    	        // Stops at the first match so the app is started once, even if it has several
    	        // matching activities.
    	        break;
        	}
        }

        return rst;
    }
    /**
     * ブラウザを起動する
     * @param context
     * @param url
     */
    public static final void launchBrowser(Context context, String url) {
		try {
			// Empty or non-http(s) URLs return without starting anything, including the fallback
			// below.
			if (TextUtils.isEmpty(url) || !URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
				return;
			}
			PackageManager manager = context.getPackageManager();
			// Tries the stock browser package first. If it has no launch intent, control falls
			// through to a plain view intent that lets the system pick a handler.
			Intent intent = manager.getLaunchIntentForPackage(PACKAGE_NAME_DEFAULT_BROWSER);
			if (intent != null) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 代替処理
		try {
			// Fallback, reached when the stock browser has no launch intent or starting it threw.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Google Play にあるアプリを起動する
     * @return Google Playが起動できたか
     * @param context
     * @param url
     */
    public static final boolean launchGooglePlay(Context context, String url) {
    	// Returns true only when the URL is http(s), its host is exactly the store host, and the
    	// store app has a launch intent and was started. Any exception yields false.
    	boolean rst = false;

		try {

			if (!TextUtils.isEmpty(url) && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {

				Uri uri = Uri.parse(url);
				if (uri != null) {
					String host = uri.getHost();
					// The host comparison is exact, so a subdomain or any other host gives false
					// and the caller's fallback.
					if (!TextUtils.isEmpty(host) && TextUtils.equals("play.google.com", host)) {

						PackageManager manager = context.getPackageManager();
						Intent intent = manager.getLaunchIntentForPackage(PACKAGE_NAME_DEFAULT_MARKET);
						if (intent != null) {
							intent.setAction(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(uri);
							context.startActivity(intent);
							rst = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rst;
    }

    public static final void launchSlideSearch(Context context, String url, int pos) {
    	// Any exception is swallowed, so a failure partway can leave the preferences updated
    	// without the service started or the position recorded.
    	try {
    		// Only the exact slide-search suggestion URL triggers anything; any other URL is
    		// ignored.
    		if (!TextUtils.isEmpty(url) && SUGGEST_SLIDE_SEARCH_URL.equals(url)) {
                // Preferences are updated before the service starts: slide search is enabled and
                // the suggestion is marked as shown.
                YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
                helper.setSlideSearchEnable(true);
                helper.setSuggestSlideSearchShowed();

    			Intent intent = new Intent(context, SlideSearchService.class);
    			// The opt-in action goes to the slide search service, and the position is recorded
    			// only after the service start call returns.
    			intent.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTIN");
                context.startService(intent);

                YJASrdService.sendRdsigSlideSerchOptIn(pos);
    		}
    	} catch(Exception e) {
    		//何もしない
    	}
    }
}
