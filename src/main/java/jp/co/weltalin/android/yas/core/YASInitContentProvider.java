/*
 * Content provider that serves no data and exists to start YASAgent. Android calls attachInfo on
 * the app's providers while the process starts, before Application.onCreate, so the agent is
 * initialized early with the given context.
 */
package jp.co.weltalin.android.yas.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public class YASInitContentProvider extends ContentProvider {

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return null;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public void attachInfo(final Context context, final ProviderInfo info) {
		// Any Throwable from initialization is logged and reported instead of propagating, so a
		// failed init does not stop the app from starting, and super.attachInfo still runs
		// afterwards.
		try {
			final YASAgent agent = YASAgent.getInstance();
			agent.init(context);
		} catch (final Throwable error) {
			YASLogger.error("内部実装の初期化に失敗しました。");
			YASLogger.error(error);
			YASErrorReporter.getInstance().report("初期化エラー", "内部実装の初期化に失敗しました。", error);
		}
		super.attachInfo(context, info);
	}
}
