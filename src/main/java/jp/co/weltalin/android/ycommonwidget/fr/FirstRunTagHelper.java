/*
 * Chooses the fr tag sent with searches from the app's first-run config and a value kept in
 * default SharedPreferences under "PREIN_FR_TAG". initTag stores the config's widget ID for a
 * "PREIN" source, or for "DISTRI" only when nothing is saved yet; getTag reads the value back.
 */
package jp.co.weltalin.android.ycommonwidget.fr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class FirstRunTagHelper {

	public static String getDefaultTag() {
		AppFirstRunConfig config = new AppFirstRunConfig();
		return config.getKey();
	}

	/**
	 * A "PREIN" source returns the config widget ID without reading preferences; otherwise the
	 * saved tag is used, falling back to the widget ID when it is empty.
	 */
	public static String getTag(Context context) {
		AppFirstRunConfig config = new AppFirstRunConfig();

		String preInTag = config.getWidgetId();
		if ("PREIN".equals(config.getSource())) {
			return preInTag;
		}

		String tag = loadSavedTag(context);
		if (TextUtils.isEmpty(tag)) {
			return preInTag;
		}
		return tag;
	}

	private static void saveTag(Context packageContext, String tag) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(packageContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PREIN_FR_TAG", tag);
		// commit writes synchronously, so a getTag right after initTag sees the value.
		editor.commit();
	}

	public static void initTag(Context packageContext) {
		AppFirstRunConfig config = new AppFirstRunConfig();
		if ("PREIN".equals(config.getSource())) {
			saveTag(packageContext, config.getWidgetId());
		} else if ("DISTRI".equals(config.getSource())) {
			String tag = loadSavedTag(packageContext);
			if (TextUtils.isEmpty(tag)) {
				saveTag(packageContext, config.getWidgetId());
			}
		}
	}

	private static String loadSavedTag(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("PREIN_FR_TAG", "");
	}
}
