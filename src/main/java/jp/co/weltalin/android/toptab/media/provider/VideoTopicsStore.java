/*
 * Reads and rewrites cached video topic articles in the VIDEO_TOPICS table of the database that
 * YJAMediaFeedDBHelper provides. getArticles joins each row to MEDIAFEED_ALREADYREAD on url equal
 * to link, marks an article read when a match exists, and returns the rows newest pubdate first.
 * setArticles empties the table and inserts the given list inside one transaction. Both methods
 * format pubdate as "yyyy-MM-dd HH:mm:ss" in UTC, so text written by one parses back in the other.
 * Failures are printed and swallowed rather than thrown.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.toptab.media.model.VideoTopicsArticle;
import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;

/**
 * 動画トピックスDBアクセス
 */
public class VideoTopicsStore {

	/**
	 * create_date is read only to learn whether the LEFT JOIN found a row; with no
	 * MEDIAFEED_ALREADYREAD row whose url equals the article's link it comes back NULL.
	 */
	private static final String SELECT_VIDEO_TOPICS =
			"SELECT " +
			String.format(" %s", "title") +
			String.format(", %s", "link") +
			String.format(", %s", "pubdate") +
			String.format(", %s", "enclosure") +
			String.format(", %s", "author") +
			String.format(", %s", "player") +
			String.format(", %s", "description") +
			String.format(", %s", "credit") +
			String.format(", %s", "create_date") +
			String.format(" FROM %s AS a", "VIDEO_TOPICS") +
			String.format(" LEFT JOIN %s AS b", "MEDIAFEED_ALREADYREAD") +
			String.format(" on b.%s = a.%s", "url", "link") +
			// pubDateの降順でソート
			String.format(" ORDER BY %s DESC", "pubdate");

	/**
	 * Shared zone for both formatters so stored strings carry no local offset; a Date at 09:00 in
	 * UTC+9 is stored as 00:00:00.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static List getArticles() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List articles = new ArrayList();

		YJAMediaFeedDBHelper dbHelper = YJAMediaFeedDBHelper.getInstance();
		// SimpleDateFormat is not thread-safe, so each call builds its own instance.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(UTC);
		try {
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			cursor = database.rawQuery(SELECT_VIDEO_TOPICS, null);
			// An empty result skips the loop, so callers get an empty list, never null.
			if (cursor.moveToFirst()) {

				// Column indexes are looked up once, before the loop, and reused for every row.
				int title = cursor.getColumnIndex("title");
				int link = cursor.getColumnIndex("link");
				int pubDate = cursor.getColumnIndex("pubdate");
				int enclosure = cursor.getColumnIndex("enclosure");
				int author = cursor.getColumnIndex("author");
				int player = cursor.getColumnIndex("player");
				int description = cursor.getColumnIndex("description");
				int credit = cursor.getColumnIndex("credit");
				int create_date = cursor.getColumnIndex("create_date");

				do {
					VideoTopicsArticle article = new VideoTopicsArticle();

					article.title = cursor.getString(title);
					article.link = cursor.getString(link);
					// A malformed date throws ParseException here; the catch below then stops
					// reading, so only the articles added before that row are returned.
					article.pubDate = format.parse(cursor.getString(pubDate));
					article.enclosure = cursor.getString(enclosure);
					article.author = cursor.getString(author);
					article.player = cursor.getString(player);
					article.description = cursor.getString(description);
					article.credit = cursor.getString(credit);
					// True exactly when the join matched a read-state row.
					article.isAlreadyRead = !cursor.isNull(create_date);
					articles.add(article);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Checked so endTransaction runs only when beginTransaction was actually reached.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}

		return articles;

	}

	/**
	 * Replaces the whole table with the given articles; each element must be a VideoTopicsArticle
	 * or the cast throws and nothing is committed.
	 */
	public static void setArticles(List articles) {
		SQLiteDatabase database = null;

		YJAMediaFeedDBHelper dbHelper = YJAMediaFeedDBHelper.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(UTC);
		try {
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();

			// テーブル初期化
			database.delete("VIDEO_TOPICS", null, null);

			for (VideoTopicsArticle article : (List<VideoTopicsArticle>) articles) {
				ContentValues values = new ContentValues();

				values.put("title", article.title);
				values.put("link",  article.link);
				// A null pubDate throws here, which abandons the whole replacement.
				values.put("pubdate",  format.format(article.pubDate));
				values.put("enclosure",  article.enclosure);
				values.put("author",  article.author);
				values.put("player",  article.player);
				values.put("description",  article.description);
				values.put("credit",  article.credit);

				database.insert("VIDEO_TOPICS", null, values);
			}
			// Marked only after every insert, so the delete and the inserts commit together in
			// endTransaction; any exception before this point leaves the previous rows in place.
			database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}

	}
}
