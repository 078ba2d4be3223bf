/*
 * Copies selected preference values into the backup store and later writes them back into their
 * original stores. At construction the singleton uses reflection to read the values of annotated
 * fields in the constants class, which tells it which keys qualify. migrateAutoBackup() sets the
 * flag and copies the qualifying entries from the main preference helper. restorePreferences()
 * splits each backup key back into a store name and a key.
 */
package jp.co.weltalin.android.toptab.autobackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.yjtop.preferences.YJAPrefConstants;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

public class AutoBackupUtils {
    /**
     * Filled once by the constructor; lookups compare each annotated field's string value using
     * equals().
     */
    private List mAutoBackupPreferenceKeyList = new ArrayList();
    /**
     * Created eagerly when the class loads, so the reflection scan runs on first use of this
     * class.
     */
    private static final AutoBackupUtils sInstance = new AutoBackupUtils();

    private AutoBackupUtils() {
        setupAutoBackupPreferenceKeyList();
    }

    public static AutoBackupUtils getInstance() {
        return sInstance;
    }

    /**
     * 自動バックアップフラグを取得する.
     * 
     * @param context Context
     * @return バックアップ済みの場合はtrue
     */
    public boolean getAutoBackupFlag(Context context) {
        return new AutoBackupPreferenceHelper(context).getAutoBackupFlag();
    }

    /**
     * 自動バックアップフラグを保存する
     * 
     * @param context Context
     */
    public void setAutoBackupFlag(Context context) {
        new AutoBackupPreferenceHelper(context).setAutoBackupFlag();
    }

    /**
     * Preferenceのデータを復元する.
     * 
     * @param context Context
     */
    public void restorePreferences(Context context) {
        AutoBackupPreferenceHelper prefs = new AutoBackupPreferenceHelper(context);
        Map mapAll = prefs.getAll();

        Log.e("debug", " Shared Preferenceの復元処理");
        // Every backup entry is checked; the flag entry has no space, so isValid() skips it.
        for (Iterator i = mapAll.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            BasePreference pref = new BasePreference((String)entry.getKey());
            if (pref.isValid()) {
                // Opens the original store by the name recovered from the key; for example, "main
                // key1" restores key1 into store main.
                SharedPreferences sp = context.getSharedPreferences(pref.prefName, Context.MODE_PRIVATE);
                putPreference(sp, pref.keyValue, entry.getValue());
            }
        }
    }
    
    /**
     * Each value is written with its own apply(); types other than the five handled here are
     * ignored.
     */
    private void putPreference(SharedPreferences sp, String keyValue, Object object) {
        if (object instanceof Boolean) {
            sp.edit()
                    .putBoolean(keyValue, (Boolean)object)
                    .apply();
        } else if (object instanceof String) {
            sp.edit()
                    .putString(keyValue, object.toString())
                    .apply();
        } else if (object instanceof Integer) {
            sp.edit()
                    .putInt(keyValue, (Integer)object)
                    .apply();
        } else if (object instanceof Long) {
            sp.edit()
                    .putLong(keyValue, (Long)object)
                    .apply();
        } else if (object instanceof Float) {
            sp.edit()
                    .putFloat(keyValue, (Float)object)
                    .apply();
        }
    }

    /**
     * AutoBackupキーのアノテーションがついたフィールドを抽出する.
     */
    private void setupAutoBackupPreferenceKeyList() {
        Class cls = YJAPrefConstants.class;
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields) {
            try {
                if (f.getAnnotation(AutoBackup.class) != null) {
                    // Access is forced so private constants are read too; if reading still fails,
                    // the catch leaves that field out of the list.
                    f.setAccessible(true);
                    // Passing the class as the target works for static fields, because reading a
                    // static field ignores the target object.
                    mAutoBackupPreferenceKeyList.add(f.get(cls).toString());
                }
            } catch (IllegalAccessException e) {
            }
        }

    }

    /**
     * 自動バックアップの対象キーかどうか.
     * 
     * @param key キー
     * @return 自動バックアップの対象の場合はtrue
     */
    public boolean isAutoBackupKey(String key) {
        if (mAutoBackupPreferenceKeyList.isEmpty()) {
            return false;
        }
        return mAutoBackupPreferenceKeyList.contains(key);
    }

    /**
     * マイグレーション用に自動バックアップをつくる.
     * 
     * @param context Context
     */
    public void migrateAutoBackup(Context context) {
        AutoBackupPreferenceHelper backupHelper = new AutoBackupPreferenceHelper(context);
        YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
        Map mapAll = helper.getAll();

        // The flag is set before any copy, even when no key qualifies.
        setAutoBackupFlag(context);

        // 対象キーの値のみバックアップする
        if (!mAutoBackupPreferenceKeyList.isEmpty()) {
            // Only keys in the annotated list are copied, each under the store name of the main
            // helper.
            for (Iterator i = mapAll.entrySet().iterator(); i.hasNext();) {
                Map.Entry pairs = (Map.Entry)i.next();
                if (isAutoBackupKey((String)pairs.getKey())) {
                    backupHelper.put(helper.getSharedPreferenceName(), (String)pairs.getKey(), pairs.getValue());
                }
            }
        }
    }
}
