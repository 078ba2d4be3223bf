package jp.co.weltalin.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Each write opens its own editor and saves through applyOrCommit, so every write or remove call
 * stores exactly one change.
 */
public class YSimpleSharedPreferences {
    private final SharedPreferences _pref;
    private final Context _context;

    /**
     * Uses the package's default preferences file, the one PreferenceManager-based settings
     * screens also read.
     */
    public YSimpleSharedPreferences(Context context) {
        _pref = PreferenceManager.getDefaultSharedPreferences(context);
        _context = context;
    }

    /**
     * コンストラクタ.
     * @param context   コンテキスト
     * @param name      SharedPreferencesファイル名
     */
    public YSimpleSharedPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the named file readable only by this app.
        _pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        _context = context;
    }

    /**
     * SharedPreferences を取得.
     * @return  SharedPreferences インスタンス
     */
    public SharedPreferences getSharedPreferences() {
        return _pref;
    }

    /**
     * Context を取得
     * @return Context
     */
    protected Context getContext() {
        return _context;
    }

    /*---------------------------------------------------------*/
    // read
    /*---------------------------------------------------------*/

    /**
     * ブーリアンを読み込む.
     *
     * @param key       key 値
     * @param defValue  キーが存在しない場合のデフォルトのブーリアン値
     * @return          本体値.
     */
    public boolean readBoolean(String key, boolean defValue) {
        return _pref.getBoolean(key, defValue);
    }

    /**
     * float を読み込む.
     *
     * @param key       key 値(キー)
     * @param defValue  キーが存在しない場合のデフォルトのfloat値
     * @return          本体値
     */
    public float readFloat(String key, float defValue) {
        return _pref.getFloat(key, defValue);
    }

    /**
     * int を読み込む.
     *
     * @param key       key 値(キー)
     * @param defValue  キーが存在しない場合のデフォルトのint値
     * @return          本体値
     */
    public int readInt(String key, int defValue) {
        return _pref.getInt(key, defValue);
    }

    /**
     * long を読み込む.
     *
     * @param key       key 値(キー)
     * @param defValue  キーが存在しない場合のデフォルトのlong値
     * @return          本体値
     */
    public long readLong(String key, long defValue) {
        return _pref.getLong(key, defValue);
    }

    /**
     * 文字列を読み込む.
     *
     * @param key       key 値(キー)
     * @param defValue  キーが存在しない場合のデフォルトの文字列
     * @return          本体値
     */
    public String readString(String key, String defValue) {
        return _pref.getString(key, defValue);
    }

    /**
     * All を読み込む, 吐き出す.
     *
     * @return  SharedPreferences.getAll() 値
     */
    public Map getAll() {
        return _pref.getAll();
    }


    /*---------------------------------------------------------*/
    // write
    /*---------------------------------------------------------*/

    /**
     * ブーリアンの書き込み.
     *
     * @param key       key 値
     * @param value     保存値
     */
    public void writeBoolean(String key, boolean value) {
        // Changes on the editor stay pending until applyOrCommit runs below.
        SharedPreferences.Editor editor = _pref.edit();

        editor.putBoolean(key, value);

        applyOrCommit(editor);
    }

    /**
     * float 値の書き出し.
     *
     * @param key       key 値(キー)
     * @param value     保存値
     */
    public void writeFloat(String key, float value) {

        SharedPreferences.Editor editor = _pref.edit();

        editor.putFloat(key, value);

        applyOrCommit(editor);
    }

    /**
     * int 値の書き込み
     *
     * @param key       key 値(キー)
     * @param value     保存値
     */
    public void writeInt(String key, int value) {

        SharedPreferences.Editor editor = _pref.edit();

        editor.putInt(key, value);

        applyOrCommit(editor);
    }

    /**
     * long 値の書き込み.
     * @param key       key 値(キー)
     * @param value     保存値
     */
    public void writeLong(String key, long value) {

        SharedPreferences.Editor editor = _pref.edit();

        editor.putLong(key, value);

        applyOrCommit(editor);
    }

    /**
     * 文字列の書き込み.
     *
     * @param key       key 値(キー)
     * @param value     保存値
     */
    public void writeString(String key, String value) {

        SharedPreferences.Editor editor = _pref.edit();

        editor.putString(key, value);

        applyOrCommit(editor);
    }

    /**
     * 指定された key の要素を削除する.
     * key が見つからない場合、何も実行しない.
     *
     * @param key       削除対象のキー
     */
    public void remove(String key) {

        SharedPreferences.Editor editor = _pref.edit();

        editor.remove(key);

        applyOrCommit(editor);
    }

    /**
     * 全部の値を削除する.
     */
    public void clearAll() {

        // Drops every key in this preferences file, including keys not written through this class.
        SharedPreferences.Editor editor = _pref.edit();

        editor.clear();

        applyOrCommit(editor);
    }

    /**
     * SDKバージョンにより適したメソッドを実行する
     * @param editor    Editor
     */
    public static void applyOrCommit(
            final SharedPreferences.Editor editor) {
        // 2.3 (API Level 9) から availabe
        if (Build.VERSION.SDK_INT > 8) {
            // From API 9 on, apply updates memory at once and queues the disk write, so the caller
            // does not wait.
            apply(editor);
        } else { // それ以前の場合コミットする.
            // apply の書き込みは非同期っぽい。コミットの場合は同期。
            // なので別スレッドで実行する.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    editor.commit();
                }
            });
            // The background write yields to UI work.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * Calls apply through reflection, so there is no direct reference to the method. Every
     * reflection failure is caught and printed, so callers never see an exception from here.
     */
    private static void apply(final SharedPreferences.Editor editor) {
        try {
            // A null parameter-type array selects the no-argument overload.
            Class[] types = null;
            Method m = SharedPreferences.Editor.class.getDeclaredMethod("apply", types);
            m.setAccessible(true);
            m.invoke(editor, (Object[]) null);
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
    }
}
