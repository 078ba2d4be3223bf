package jp.co.weltalin.android.yjtop.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import jp.co.weltalin.android.toptab.autobackup.AutoBackupPreferenceHelper;
import jp.co.weltalin.android.toptab.autobackup.AutoBackupUtils;

/**
 * SharedPreferencesをより簡単に使用するためのクラスです。<br/>
 */
public class YSimpleSharedPreferences {

	/** SharedPreferences */
	private final SharedPreferences _pref;
	/** シャレドプリファレンスの設定ファイル名 */
	private String _name;
	private final Context _context;
	/** 自動バックアップ用設定ファイル */
	private AutoBackupPreferenceHelper _prefHelper;
	/** 自動バックアップ用ユーティリティ */
	private AutoBackupUtils _autoBackupUtil;
	

	/**
	 * コンストラクタ<br/>
	 * デフォルトのPreferenceManagerからインスタンスを準備します。
	 * @param context Context
	 */
	public YSimpleSharedPreferences(Context context) {
		_pref = PreferenceManager.getDefaultSharedPreferences(context);
		_context = context;
		// Same file name PreferenceManager uses for the default preferences. It also names the
		// file entries in the backup helper.
		_name = context.getPackageName() + "_preferences";
		// ▼▼▼ 自動バックアップ対応
		_prefHelper = new AutoBackupPreferenceHelper(context);
		_autoBackupUtil = AutoBackupUtils.getInstance();
		// ▲▲▲ 自動バックアップ対応
	}
	
	/**
	 * コンストラクタ<br/>
	 * インスタンス毎にSharedPreferencesのインスタンスを取得します。
	 * @param context Context
	 * @param name SharedPreferncesファイルの名前
	 */
	public YSimpleSharedPreferences(Context context, String name) {
		_pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		_context = context;
		_name = name;
		// ▼▼▼ 自動バックアップ対応
		_prefHelper = new AutoBackupPreferenceHelper(context);
		_autoBackupUtil = AutoBackupUtils.getInstance();
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * SharedPreferencesを取得します。<br/>
	 * @return SharedPreferences
	 */
	public SharedPreferences getSharedPreferences() {
		return _pref;
	}

	/**
	 * コンテキストを取得します。<br/>
	 * @return Context
	 */
	protected Context getContext() {
		return _context;
	}

	/**
	 * Booleanを読み込みます。<br/>
	 * @param key 設定キー
	 * @param defaultValue デフォルト値
	 * @return Boolean
	 */
	public boolean readBoolean(String key, boolean defaultValue) {
		return _pref.getBoolean(key, defaultValue);
	}

	/**
	 * Floatを読み込みます。<br/>
	 * @param key 設定キー
	 * @param defaultValue デフォルト値
	 * @return float
	 */
	public float readFloat(String key, float defaultValue) {
		return _pref.getFloat(key, defaultValue);
	}

	/**
	 * Intを読み込みます。<br/>
	 * @param key 設定キー
	 * @param defaultValue デフォルト値
	 * @return int
	 */
	public int readInt(String key, int defaultValue) {
		return _pref.getInt(key, defaultValue);
	}

	/**
	 * Longを読み込みます。<br/>
	 * @param key 設定キー
	 * @param defaultValue デフォルト値
	 * @return long
	 */
	public long readLong(String key, long defaultValue) {
		return _pref.getLong(key, defaultValue);
	}

	/**
	 * Stringを読み込みます。<br/>
	 * @param key 設定キー
	 * @param defaultValue デフォルト値
	 * @return String
	 */
	public String readString(String key, String defaultValue) {
		return _pref.getString(key, defaultValue);
	}
	
	/**
	 * 設定全体を読み込みます。<br/>
	 * @return 設定
	 */
	public Map getAll() {
		return _pref.getAll();
	}
	
	/**
	 * Booleanを書き込みます。<br/>
	 * @param key 設定キー
	 * @param value 設定値
	 */
	public void writeBoolean(String key, boolean value) {
		final SharedPreferences.Editor editor = _pref.edit();
		editor.putBoolean(key, value);
		// The local store is written first. Only keys accepted by isAutoBackupKey are then
		// mirrored to the backup helper under _name.
		applyOrCommit(editor);
		
		// ▼▼▼ 自動バックアップ対応
		if (_autoBackupUtil.isAutoBackupKey(key)) {
			_prefHelper.put(_name, key, value);
		}
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * Floatを書き込みます。<br/>
	 * @param key 設定キー
	 * @param value 設定値
	 */
	public void writeFloat(String key, float value) {
		final SharedPreferences.Editor editor = _pref.edit();
		editor.putFloat(key, value);
		applyOrCommit(editor);

		// ▼▼▼ 自動バックアップ対応
		if (_autoBackupUtil.isAutoBackupKey(key)) {
			_prefHelper.put(_name, key, value);
		}
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * Intを書き込みます。<br/>
	 * @param key 設定キー
	 * @param value 設定値
	 */
	public void writeInt(String key, int value) {
		final SharedPreferences.Editor editor = _pref.edit();
		editor.putInt(key, value);
		applyOrCommit(editor);
		
		// ▼▼▼ 自動バックアップ対応
		if (_autoBackupUtil.isAutoBackupKey(key)) {
			_prefHelper.put(_name, key, value);
		}
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * Longを書き込みます。<br/>
	 * @param key 設定キー
	 * @param value 設定値
	 */
	public void writeLong(String key, long value) {
		final SharedPreferences.Editor editor = _pref.edit();
		editor.putLong(key, value);
		applyOrCommit(editor);
		
		// ▼▼▼ 自動バックアップ対応
		if (_autoBackupUtil.isAutoBackupKey(key)) {
			_prefHelper.put(_name, key, value);
		}
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * Stringを書き込みます。<br/>
	 * @param key 設定キー
	 * @param value 設定値
	 */
	public void writeString(String key, String value) {
		final SharedPreferences.Editor editor = _pref.edit();
		editor.putString(key, value);
		applyOrCommit(editor);
		
		// ▼▼▼ 自動バックアップ対応
		if (_autoBackupUtil.isAutoBackupKey(key)) {
			_prefHelper.put(_name, key, value);
		}
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * キーに対応した設定値を削除します。<br/>
	 * @param key 設定キー
	 */
	public void remove(String key) {
		final SharedPreferences.Editor editor = _pref.edit();
		editor.remove(key);
		applyOrCommit(editor);
		
		// ▼▼▼ 自動バックアップ対応
		if (_autoBackupUtil.isAutoBackupKey(key)) {
			// Removal is mirrored to the backup only for backup keys, the same rule as the writes.
			_prefHelper.remove(_name, key);
		}
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * 全設定を削除します。<br/>
	 */
	public void clearAll() {
		final SharedPreferences.Editor editor = _pref.edit();
		editor.clear();
		// The backup helper is cleared without any key check.
		applyOrCommit(editor);
		
		// ▼▼▼ 自動バックアップ対応
		_prefHelper.clear();
		// ▲▲▲ 自動バックアップ対応
	}

	/**
	 * 編集用Editorを取得します。<br/>
	 * @return 編集用Editor
	 */
	protected SharedPreferences.Editor getPreferenceEditor() {
		return _pref.edit();
	}

	/**
	 * 変更を反映します。<br/>
	 * apply が使える端末では apply、それ以外では別スレッドで commit します。
	 * @param editor 編集用Editor
	 */
	public static void applyOrCommit(final SharedPreferences.Editor editor) {
		// apply() above FROYO. Older devices commit on a minimum-priority thread, so the caller
		// never waits on disk and an immediate read may still see the old value.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			apply(editor);
		} else {
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					editor.commit();
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	private static void apply(SharedPreferences.Editor editor) {
		try {
			// apply is looked up by reflection at run time. Every failure is only printed, so a
			// failed apply leaves the change unsaved with no error to the caller.
			Method methodApply = SharedPreferences.Editor.class.getDeclaredMethod("apply", (Class<?>[])null);
			methodApply.setAccessible(true);
			methodApply.invoke(editor, (Object[])null);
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
	
	

	/**
	 * シャレドプリファレンスのファイル名を取得します。
	 * @return SharedPreference名
	 */
	public String getSharedPreferenceName() {
		return _name;
	}
	
}
