/*
 * Keeps browsing history in the WEBHISTORY table of the database reached through YJADataDBHelper,
 * keyed by url_md5, a digest of the URL plus the current date. Because of that key, repeated adds
 * of one URL on the same day refresh a single row. The add methods update that day's row or insert
 * a new one, updateTitle and updateFavicon change only an existing row, and getHistory reads a
 * time range back into YJAWebHistory items, newest first. The delete methods clear every row or
 * rows older than a month-based cutoff. Each write runs in its own transaction that commits only
 * when setTransactionSuccessful is reached.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.common.YBitmapFactory;
import jp.co.weltalin.android.yjtop.common.YDigest;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.common.YTime;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class YJADataWebHistoryStore {
	private static final String TAG = YJADataWebHistoryStore.class.getSimpleName();

	/**
	 * Counts every row by delegating to YJADataStore.queryNumEntries with no selection.
	 */
	public static final long getCount() {
		return YJADataStore.queryNumEntries("WEBHISTORY", null, null);
	}

	/**
	 * Converts both YTime bounds to epoch milliseconds, the unit the add methods store in the time
	 * column.
	 */
	public static final long getCount(YTime start, YTime end) {
		return getCount(start.toMillis(), end.toMillis());
	}

	/**
	 * The range is half-open: a row whose time equals start is counted and one whose time equals
	 * end is not, the same bounds getHistory uses.
	 */
	public static final long getCount(long start, long end) {
		return YJADataStore.queryNumEntries("WEBHISTORY",
				"time>=? AND time<?",
				new String[] { Long.toString(start), Long.toString(end) });
	}

	/**
	 * Records a visit to url without touching title or icon. Returns false for a null or empty
	 * url, a missing helper or database, a failed insert or any exception, and true once the
	 * transaction ends normally.
	 */
	public static final boolean add(String url) {
		boolean succ = false;
		if (!TextUtils.isEmpty(url)) {
			YJADataDBHelper helper = YJADataDBHelper.getInstance();
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null) {
					try {
						db.beginTransaction();
						// The digest includes today's date, so a URL last stored yesterday gives a
						// different key here; the update below then matches nothing and a new row
						// is inserted.
						final String md5 = getMd5(url);
						final ContentValues cv = new ContentValues();
						cv.put("url", url);
						cv.put("url_md5", md5);
						cv.put("time",
								System.currentTimeMillis());
						// Updating first means a second visit on the same day only refreshes url
						// and time on the existing row; the insert runs only when zero rows
						// matched.
						long row = db.update("WEBHISTORY", cv,
								"url_md5=?", new String[] { md5 });
						if ((row == 0)) {
							if (db.insert("WEBHISTORY", null, cv) < 0) {
								// Returning here skips setTransactionSuccessful, so the
								// endTransaction in the finally block rolls the transaction back.
								return false;
							}
						}
						db.setTransactionSuccessful();
					}
					catch (Exception ex) {
						ex.printStackTrace();
						return false;
					}
					finally {
						// The inTransaction check keeps endTransaction from running when no
						// transaction is open, for example when beginTransaction itself threw.
						try {
							if (db != null && db.inTransaction()) {
								db.endTransaction();
							}
						}
						catch (Exception ex2) {
							ex2.printStackTrace();
						}
					}
					// Reached only when the try block finished without returning false.
					succ = true;
				}
			}
		}
		return succ;
	}

	/**
	 * Works like add(String) but also stores title, with a null title written as NULL. A non-null
	 * favicon is stored in icon as PNG bytes. A null favicon leaves out the icon key, so an update
	 * keeps any icon already on today's row.
	 */
	public static final boolean add(String url, String title, Bitmap favicon) {
		boolean succ = false;
		if (!TextUtils.isEmpty(url)) {
			YJADataDBHelper helper = YJADataDBHelper.getInstance();
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null) {
					try {
						db.beginTransaction();
						final String md5 = getMd5(url);
						final ContentValues cv = new ContentValues();
						cv.put("url", url);
						cv.put("title", title);
						cv.put("url_md5", md5);
						if (favicon != null) {
							final ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG is lossless, so the quality value of 100 is ignored; the bytes
							// are copied out before the stream is closed.
							favicon.compress(Bitmap.CompressFormat.PNG, 100, stream);
							cv.put("icon", stream.toByteArray());
							YIoUtils.close(stream);
						}
						cv.put("time",
								System.currentTimeMillis());
						long row = db.update("WEBHISTORY", cv,
								"url_md5=?", new String[] { md5 });
						if ((row == 0)) {
							cv.put("time",
									System.currentTimeMillis());
							if (db.insert("WEBHISTORY", null, cv) < 0) {
								return false;
							}
						}
						db.setTransactionSuccessful();
					}
					catch (Exception ex) {
						ex.printStackTrace();
						return false;
					}
					finally {
						try {
							if (db != null && db.inTransaction()) {
								db.endTransaction();
							}
						}
						catch (Exception ex2) {
							ex2.printStackTrace();
						}
					}
					succ = true;
				}
			}
		}
		return succ;
	}

	/**
	 * Sets the title only on today's row for url. It returns false when no such row exists, which
	 * includes a URL last added on an earlier day, because the key changes with the date.
	 */
	public static final boolean updateTitle(String url, String title) {
		boolean succ = false;
		if (!TextUtils.isEmpty(url)) {
			YJADataDBHelper helper = YJADataDBHelper.getInstance();
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null) {
					try {
						db.beginTransaction();
						final String md5 = getMd5(url);
						final ContentValues cv = new ContentValues();
						cv.put("title", title);
						long row = db.update("WEBHISTORY", cv,
								"url_md5=?", new String[] { md5 });
						if ((row == 0)) {
							return false;
						}
						db.setTransactionSuccessful();
					}
					catch (Exception ex) {
						ex.printStackTrace();
						return false;
					}
					finally {
						try {
							if (db != null && db.inTransaction()) {
								db.endTransaction();
							}
						}
						catch (Exception ex2) {
							ex2.printStackTrace();
						}
					}
					succ = true;
				}
			}
		}
		return succ;
	}

	/**
	 * Replaces the stored icon on today's row for url. A null favicon makes compress throw, and
	 * the catch turns that into false; a missing row also gives false.
	 */
	public static final boolean updateFavicon(String url, Bitmap favicon) {
		boolean succ = false;
		if (!TextUtils.isEmpty(url)) {
			YJADataDBHelper helper = YJADataDBHelper.getInstance();
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null) {
					try {
						db.beginTransaction();
						final String md5 = getMd5(url);
						final ByteArrayOutputStream stream = new ByteArrayOutputStream();
						favicon.compress(Bitmap.CompressFormat.PNG, 100, stream);
						final ContentValues cv = new ContentValues();
						cv.put("icon", stream.toByteArray());
						YIoUtils.close(stream);
						final long row = db.update("WEBHISTORY", cv,
								"url_md5=?", new String[] { md5 });
						if (row == 0) {
							return false;
						}
						db.setTransactionSuccessful();
					}
					catch (Exception ex) {
						ex.printStackTrace();
						return false;
					}
					finally {
						try {
							if (db != null && db.inTransaction()) {
								db.endTransaction();
							}
						}
						catch (Exception ex2) {
							ex2.printStackTrace();
						}
					}
					succ = true;
				}
			}
		}
		return succ;
	}

	/**
	 * Returns YJAWebHistory items with start <= time < end, newest first. The list is empty when
	 * the helper, database or cursor is missing. If an exception stops the loop, the list holds
	 * only the items read before it.
	 */
	public static final List getHistory(long start, long end) {
		final List list = new ArrayList();
		final String[] columns = new String[] {
				"_id", "title",
				"url", "time",
				"url_md5", "icon" };
		final YJADataDBHelper helper = YJADataDBHelper.getInstance();
		if (helper != null) {
			final SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				try {
					// The do/while(false) lets a null cursor break straight out to the finally
					// block.
					do {
						db.beginTransaction();
						final Cursor c = db.query("WEBHISTORY", columns,
								"time>=? AND time<?",
								new String[] { Long.toString(start), Long.toString(end) }, null,
								null, "time DESC");
						if (c == null) {
							break;
						}
						if (c.moveToFirst()) {
							// Column indexes are looked up once, before iterating, instead of on
							// every row.
							final int idxTitle = c
									.getColumnIndex("title");
							final int idxUrl = c
									.getColumnIndex("url");
							final int idxTime = c
									.getColumnIndex("time");
							final int idxIcon = c
									.getColumnIndex("icon");
							do {
								final YJADataWebHistoryStore$YJAWebHistory item = new YJADataWebHistoryStore$YJAWebHistory();
								// Index 0 is _id, the first entry of columns.
								item.id = c.getInt(0);
								item.title = c.getString(idxTitle);
								item.url = c.getString(idxUrl);
								// Copies the stored milliseconds into the YTime that the item's
								// constructor created.
								item.time.set(c.getLong(idxTime));
								// icon is NULL for rows saved without a favicon, so item.favicon
								// stays null for them.
								final byte[] favicon = c.getBlob(idxIcon);
								if (favicon != null) {
									final ByteArrayInputStream stream = new ByteArrayInputStream(
											favicon);
									item.favicon = YBitmapFactory.decodeStream(stream, null, null);
									YIoUtils.close(stream);
								}
								list.add(item);
							} while (c.moveToNext());
						}
						c.close();
					} while (false);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				finally {
					try {
						if (db != null && db.inTransaction()) {
							db.endTransaction();
						}
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	/**
	 * Queues deleteAllForDatabase on YJABackgroundHandler and returns without waiting, so rows may
	 * still be present right after the call.
	 */
	public static final void deleteAll() {
		YJABackgroundHandler.execute(new Runnable() {
			@Override
			public void run() {
				YJADataWebHistoryStore.deleteAllForDatabase();
			}
		});
	}

	/**
	 * Removes every WEBHISTORY row on the calling thread; errors are printed and swallowed.
	 */
	static final void deleteAllForDatabase() {
		YJADataDBHelper helper = YJADataDBHelper.getInstance();
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				try {
					db.beginTransaction();
					db.delete("WEBHISTORY", null, null);
					db.setTransactionSuccessful();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				finally {
					try {
						if (db != null && db.inTransaction()) {
							db.endTransaction();
						}
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			}
		}
	}

	public static final void deleteOldHistory() {
		final YJADataDBHelper helper = YJADataDBHelper.getInstance();
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				try {
					// 閲覧日が1ヶ月以上前の履歴を削除
					db.beginTransaction();
					// The cutoff is the current time with its month field moved back by one and
					// clearTimeInfo applied; only rows whose time is strictly below it are
					// deleted.
					final YTime time = new YTime(YTime.getNow());
					time.month -= 1;
					time.clearTimeInfo();
					db.delete("WEBHISTORY",
							"time<?",
							new String[] { Long.toString(time.toMillis()) });
					db.setTransactionSuccessful();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				finally {
					try {
						if (db != null && db.inTransaction()) {
							db.endTransaction();
						}
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Appends the current year, month and day to url with no separators and hashes the result, so
	 * the same URL gets a new key each day. The date is read at call time, so calls on either side
	 * of midnight give different keys for one url.
	 */
	private static final String getMd5(final String url) {
		// URL と閲覧日の MD5
		final StringBuilder sb = new StringBuilder();
		final YTime time = YTime.getNow();
		sb.append(url).append(time.year).append(time.month).append(time.monthDay);
		return YDigest.md5(sb.toString());
	}
}
