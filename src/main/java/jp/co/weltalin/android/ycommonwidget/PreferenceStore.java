/*
 * Keeps string settings in two places: the private SharedPreferences file ycommonwidget_prefs, and
 * a JSON file on external storage whose values sit under the Object root. Reads prefer a non-empty
 * value from the JSON file when storage is mounted and otherwise fall back to SharedPreferences.
 * Writes always commit to SharedPreferences. When their flag is true, writes also merge the values
 * into the JSON file and broadcast the changed keys, all on the calling thread.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.weltalin.android.ycommonwidget.common.FileUtil;
import jp.co.weltalin.android.ycommonwidget.common.JsonBuilder;
import jp.co.weltalin.android.ycommonwidget.common.JsonReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceStore {

	//Constants
	private static final String[] jsonRootKeys = { "Object" };

	//Data
	private final String filePath;

	//System
	private Context context = null;


	/**
	 * The path is fixed at construction from the external storage directory; nothing here checks
	 * that storage is mounted.
	 */
	public PreferenceStore(Context c) {
		context = c;

		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getPath());
		sb.append("/data/jp.co.weltalin.android.ycommonwidget/ycommonwidget.txt");
		filePath = sb.toString();
	}


	private static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Rebuilds the whole file. Only the six keys read below are carried over from the current
	 * file, then the given map is laid over them, so any other key stored only in the file is lost
	 * on rewrite. Example: with the file holding fortune_setting=2 and color_setting=1, saving
	 * {fortune_setting=4} writes both keys with fortune_setting now 4.
	 */
	private void saveToFile(Map map) {
		// Nothing is written or broadcast for a null or empty map.
		if (map == null || map.size() == 0) {
			return;
		}

		Map newValues = new HashMap();

		byte[] rawData = FileUtil.readBytes(filePath);
		if (rawData != null && rawData.length > 0) {
			try {
				JsonReader json = new JsonReader(new String(rawData));
				// Each key is read in its own try, so one missing key does not drop the others.
				try {
				newValues.put(
						"weather_location",
						json.getStringAt(jsonRootKeys, "weather_location"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
				newValues.put(
						"weather_latitude",
						json.getStringAt(jsonRootKeys, "weather_latitude"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
				newValues.put(
						"weather_longitude",
						json.getStringAt(jsonRootKeys, "weather_longitude"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
				newValues.put(
						"fortune_setting",
						json.getStringAt(jsonRootKeys, "fortune_setting"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
				newValues.put(
						"datetime_setting",
						json.getStringAt(jsonRootKeys, "datetime_setting"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
				newValues.put(
						"color_setting",
						json.getStringAt(jsonRootKeys, "color_setting"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ArrayList keys = new ArrayList();
		// Any widget_setting or yjwidget_setting key in the batch suppresses the broadcast for the
		// whole batch.
		boolean isNecessaryUpdateWidget = true;
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String key = (String)i.next();
			newValues.put(key, map.get(key));

			keys.add(key);

			if (("widget_setting").equals(key) ||
				("yjwidget_setting").equals(key))
			{
				isNecessaryUpdateWidget = false;
			}
		}

		// When storage is unmounted the file is left untouched, but the broadcast below still goes
		// out.
		if (isStorageMounted()) {
			try {
				JSONObject root = JsonBuilder.buildJson(jsonRootKeys[0], newValues);
				FileUtil.writeBytes(filePath, root.toString().getBytes());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		newValues.clear();

		if (isNecessaryUpdateWidget) {
			Intent intent =
				new Intent("jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED");
			// Receivers get the changed key names under an extra named the same as the action.
			intent.putStringArrayListExtra("jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED", keys);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Reads the whole file on every call. Returns null for no file, an empty file or a parse
	 * failure.
	 */
	private String readJsonValue(String key) {
		String value = null;

		byte[] rawData = FileUtil.readBytes(filePath);
		if (rawData != null && rawData.length != 0) {
			try {
				JsonReader json = new JsonReader(new String(rawData));
				value = json.getStringAt(jsonRootKeys, key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}


	/**
	 * An empty string in the file counts as absent, so the SharedPreferences value wins then.
	 * Returns null when neither store holds the key.
	 */
	public final String getString(String key) {
		String value = null;

		if (isStorageMounted()) {
			value = readJsonValue(key);
			if (value != null && value.length() > 0) {
				return value;
			}
		}

		SharedPreferences perfs = context.getSharedPreferences("ycommonwidget_prefs", Context.MODE_PRIVATE);
		return perfs.getString(key, null);
	}

	public final void putString(String key, String value) {
		putStringAndSync(key, value, true);
	}

	/**
	 * The SharedPreferences commit comes first and does not depend on the file. With async false
	 * the file keeps its old value, which getString still prefers while it is non-empty.
	 */
	public final void putStringAndSync(String key, String value, boolean async) {
		SharedPreferences.Editor editor;
		editor = context.getSharedPreferences("ycommonwidget_prefs", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();

		if (async) {
			Map map = new HashMap();
			map.put(key, value);
			saveToFile(map);
			map.clear();
		}
	}

	public final void putAll(Map map) {
		putAllAndSync(map, true);
	}

	/**
	 * Every value is cast to String, so a map holding other types throws ClassCastException before
	 * anything is committed.
	 */
	public final void putAllAndSync(Map map, boolean async) {
		SharedPreferences.Editor editor;
		editor = context.getSharedPreferences("ycommonwidget_prefs", Context.MODE_PRIVATE).edit();

		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String key = (String)i.next();
			editor.putString(key, (String)map.get(key));
		}

		editor.commit();

		if (async) {
			saveToFile(map);
		}
	}

	/**
	 * True if the file holds a non-empty value, or if SharedPreferences has the key at all, even
	 * with an empty value.
	 */
	public final boolean contains(String key) {
		if (isStorageMounted()) {
			String value = readJsonValue(key);
			if (value != null && value.length() > 0) {
				return true;
			}
		}

		SharedPreferences perfs = context.getSharedPreferences("ycommonwidget_prefs", Context.MODE_PRIVATE);
		return perfs.contains(key);
	}

}
