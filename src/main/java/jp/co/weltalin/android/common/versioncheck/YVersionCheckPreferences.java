/*
 * Persists the version-check state together with caller-supplied check parameters in one private
 * SharedPreferences file named by YVersionCheckDialogActivity.PREF_NAME. That state is the
 * canceled version, the announced flag, and the preannounce and last-shown timestamps. Each setter
 * opens an editor, writes its values and saves them through applyOrCommit, and each getter returns
 * a fixed default when its key is absent. Instances hold no state of their own, so every instance
 * the dialog creates reads and writes the same file.
 */
package jp.co.weltalin.android.common.versioncheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * バージョンチェックの状態を保存するSharedPreferencesのラッパー。
 */
class YVersionCheckPreferences {

    /**
     * API level of Android 2.2; Editor.apply is only available above it, which applyOrCommit
     * checks against.
     */
    private static final int FROYO = 8;
    private final SharedPreferences mPref;

    private static final String KEY_PREANNOUNCED_TIME = "preannounced_time";
    private static final String KEY_ANNOUNCED_TIME = "announced_time";
    private static final String KEY_IS_ANNOUNCED = "is_announced";
    private static final String KEY_CANCELED_VERSION = "canceled_version";
    
    public YVersionCheckPreferences(Context context) {
        mPref = context.getSharedPreferences(YVersionCheckDialogActivity.PREF_NAME, Context.MODE_PRIVATE);
    }
    
    public void putCanceledVersion(String canceledVersion) {
        Editor editor = mPref.edit();
        editor.putString(KEY_CANCELED_VERSION, canceledVersion);
        applyOrCommit(editor);
    }

    public void putIsAnnounced(boolean isAnnounced) {
        Editor editor = mPref.edit();
        editor.putBoolean(KEY_IS_ANNOUNCED, isAnnounced);
        applyOrCommit(editor);
    }
    
    public void putPreannouncedDate(long date) {
        Editor editor = mPref.edit();
        editor.putLong(KEY_PREANNOUNCED_TIME, date);
        applyOrCommit(editor);
    }
    
    public void putAnnouncedTime(long time) {
        Editor editor = mPref.edit();
        editor.putLong(KEY_ANNOUNCED_TIME, time);
        applyOrCommit(editor);
    }
    
    /**
     * Key strings here and in getIntentParams must stay identical, including the spelling
     * "udpate_xml_url", or stored values will not be found.
     */
    public void putIntentParams(String updateXmlUrl, long downloadIntervalMsec, long preannounceIntervalMsec, int timeoutMsec, boolean isIgnoreCanceledVersion) {
        Editor editor = mPref.edit();
        editor.putString("udpate_xml_url", updateXmlUrl);
        editor.putLong("download_interval_msec", downloadIntervalMsec);
        editor.putLong("preannounce_interval_msec", preannounceIntervalMsec);
        editor.putInt("timeout_msec", timeoutMsec);
        editor.putBoolean("ignore_canceled_version", isIgnoreCanceledVersion);
        applyOrCommit(editor);
    }

    /**
     * キャンセルされたxmlのバージョン番号を取得する。
     * @return バージョン番号
     */
    public String getCanceledVersion() {
        // Returns "0" when no version has been canceled.
        return mPref.getString(KEY_CANCELED_VERSION, "0");
    }

    /**
     * 現在のバージョンでの通知状態を取得する。
     * @return 現在のバージョンで通知がされているならtrue、そうでないならfalse
     */
    public boolean getIsAnnounced() {
        return mPref.getBoolean(KEY_IS_ANNOUNCED, false);
    }
    
    /**
     * プレアナウンス期間開始の記録(ミリ秒単位)を取得する。
     * @return プレアナウンス期間開始の記録(ミリ秒単位)
     */
    public long getPreAnnouncedTime() {
        return mPref.getLong(KEY_PREANNOUNCED_TIME, 0);
    }
    
    /**
     * ダイアログを表示最終時刻の記録(ミリ秒単位)を取得する。
     * @return ダイアログを表示最終時刻の記録(ミリ秒単位)
     */
    public long getAnnoucedTime() {
        return mPref.getLong(KEY_ANNOUNCED_TIME, 0);
    }
    
    /**
     * アップデートダイアログを閉じた後、アプリケーションから抜けるかを取得する。
     * @return アップデートダイアログを閉じた後、アプリケーションから抜けるならtrue、そうでないならfalse
     */
    public boolean getIsMoveTaskToBack() {
        // Read under the dialog's FLAG_IS_MOVE_TASK_TO_BACK key, which no setter in this class
        // writes; defaults to true.
        return mPref.getBoolean(YVersionCheckDialogActivity.FLAG_IS_MOVE_TASK_TO_BACK, true);
    }

    /**
     * 外部から渡されたこのライブラリが使用するパラメーターを取得する。
     * @return 外部から渡されたこのライブラリが使用するパラメーター
     */
    public Bundle getIntentParams() {
        Bundle prefs = new Bundle();
        // Defaults when unset: an empty URL, one day (86,400,000 ms) between downloads, seven days
        // (604,800,000 ms) of preannouncement, a 10,000 ms timeout, and canceled versions not
        // ignored.
        prefs.putString("udpate_xml_url", mPref.getString("udpate_xml_url", ""));
        prefs.putLong("download_interval_msec", mPref.getLong("download_interval_msec", (24 * 60 * 60 * 1000)));
        prefs.putLong("preannounce_interval_msec", mPref.getLong("preannounce_interval_msec", (7 * 24 * 60 * 60 * 1000)));
        prefs.putInt("timeout_msec", mPref.getInt("timeout_msec", (10 * 1000)));
        prefs.putBoolean("ignore_canceled_version", mPref.getBoolean("ignore_canceled_version", false));
        return prefs;
    }

    /**
     * 保存されたデータを確定させる。
     * 状況に応じて、非同期/同期を切り替える。
     * @param editor 変更を保存するエディタ
     */
    private static final void applyOrCommit(Editor editor) {
        // Above level 8 the asynchronous apply is used; at 8 and below commit writes synchronously
        // and its boolean result is dropped.
        if (Build.VERSION.SDK_INT > FROYO) {
            apply(editor);
        } else {
            editor.commit();
        }
    }
    
    private static final void apply(Editor editor) {
        try {
            Class<?> clazz = Editor.class;
            // apply is found by reflection, so this class refers to it only at run time; a
            // successful call returns at once.
            Method method = clazz.getDeclaredMethod("apply", (Class[])null);
            method.setAccessible(true);
            method.invoke(editor, (Object[])null);
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only when reflection failed; the edit is then neither applied nor committed and
        // the caller gets this exception.
        throw new IllegalStateException("no API");
    }
}
