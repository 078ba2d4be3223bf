/*
 * Keeps an in-memory map of visited pages keyed by URL, each with a float visit count that decays
 * over time, and ranks them for display. Page events come in through the addOrUpdate overloads,
 * and only the three-argument addOrUpdate raises the count. loadLookHadAtDataFromDB replaces the
 * map with the rows of the LOOK_HARD_AT table, and exportToDatabase writes the ranked entries back
 * on the background handler. Every read and write of the map synchronizes on the map itself. The
 * time of the last decay is kept in shared preferences, so the daily decay carries across
 * restarts.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.model.ServiceArticle;

/**
 * メモリ内のデータをI/O要求から保護します。
 */
public class LookHardAtProvider {

    private static final String TAG = LookHardAtProvider.class.getSimpleName();
    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();


    /**
     * URL prefixes that are never recorded. addOrUpdate compares them with startsWith. The list is
     * filled once in the static initializer and never changed afterwards.
     */
    private static final List BLACKLIST = new ArrayList();

    /** 前景の最大記事数 */
    private static final int MAX_FORGROUND_SIZE = 31;
    /** 1日ごとの減衰係数 */
    private static final float ATTENUATION_COEFFICIENT = 0.92f;
    /** 初回閲覧は前景に乗らないように */
    private static final float VISIT_FREQUENCY_THRESHOLD = 1.1F;

    /** 保存対象とする最終閲覧からの期間 (30日) */
    private static final long TIMELIMIT = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Map from URL to ServiceArticle. It is also the lock object for every access to it, so any
     * new code that touches it must synchronize on it too.
     */
    private static final Map sLookHardAtArticles;

    /** 初期設定 */
    static {
        final String URL_YAHOO_SEARCH = "http://search.weltalin.co.jp/search";
        BLACKLIST.add(URL_YAHOO_SEARCH);

        sLookHardAtArticles = new HashMap(300);
    }

    /**
     * Does the database read synchronously on the calling thread. Any SQLite error from the load
     * reaches the caller.
     */
    public static final void init() {
        loadLookHadAtDataFromDB();
    }

    public static final void clear() {
        synchronized(sLookHardAtArticles) {
            sLookHardAtArticles.clear();
        }
    }

    /**
     * Does not raise the count. For an unknown URL it still creates an entry with count 0, and
     * that entry stays hidden until it reaches 1.1.
     */
    public static void updateTitle(String url, String title) {
        addOrUpdate(url, title, null, null, false);
    }

    public static void updateFavicon(String url, Bitmap bitmap) {
        addOrUpdate(url, null, bitmap, null, false);
    }

    /**
     * The only entry point that raises the count. A first visit gives a count of 1, which is below
     * the 1.1 threshold, so a page needs a second visit before getLookHardAtArticles returns it.
     */
    public static void addOrUpdate(String url, String title, Bitmap bitmap) {
        addOrUpdate(url, title, bitmap, null, true);
    }

    public static void updateTouchIcon(String url, String iconUrl) {
        addOrUpdate(url, null, null, iconUrl, false);
    }

    /**
     * Quietly does nothing when the feature is off in preferences or the URL is null or empty.
     */
    public static void addOrUpdate(String url, String title, Bitmap bitmap, String iconUrl, boolean isIncrease) {
        if (!sPref.getLookHardAtEnable()
                || TextUtils.isEmpty(url)) {
            return;
        }

        for (Iterator iBlack = BLACKLIST.iterator(); iBlack.hasNext();) {
            if (url.startsWith((String) iBlack.next())) {
                return;
            }
        }

        synchronized (sLookHardAtArticles) {
            ServiceArticle article;
            // An existing entry is changed in place, so lists already handed out by
            // getSortedLookHardAtList see the new values.
            if (sLookHardAtArticles.containsKey(url)) {
                article = (ServiceArticle) sLookHardAtArticles.get(url);
            }
            else {
                article = new ServiceArticle();
                // Entries created here and entries loaded from the database both get contentType
                // 1.
                article.contentType = 1;
            }

            article.url = url;
            // Every update refreshes the timestamp, even one that only sets a title or icon. The
            // timestamp breaks ties in the sort and drives the 30-day cutoff in the export.
            article.lastUpdateTime = System.currentTimeMillis();

            if (isIncrease) {
                article.count += 1;
            }

            // An empty title never overwrites the stored one.
            if (!TextUtils.isEmpty(title)) {
                article.title = title;
            }

            if (bitmap != null) {
                // The bitmap is PNG-compressed while the map lock is held, so other callers wait
                // for the encoding.
                article.favicon = getBitmapToByteArray(bitmap);
            }

            // Unlike the title, an empty icon URL does overwrite the stored one; only null is
            // ignored.
            if (iconUrl != null) {
                article.iconUrl = iconUrl;
            }

            sLookHardAtArticles.put(url, article);
        }
    }

    public static void remove(String url) {
        synchronized (sLookHardAtArticles) {
            sLookHardAtArticles.remove(url);
        }
    }

    /**
     * Returns at most the first 31 ranked entries and drops any below the threshold. For example,
     * if the 31 top-ranked entries include 5 with a count below 1.1, only 26 come back. The list
     * may also have run the daily decay first.
     */
    public static List getLookHardAtArticles() {
        final List articles = getSortedLookHardAtList();

        List result = new ArrayList(Math.min(MAX_FORGROUND_SIZE, articles.size()));
        for (int i = 0, size = Math.min(MAX_FORGROUND_SIZE, articles.size()); i < size; i++) {
            final ServiceArticle article = (ServiceArticle) articles.get(i);

            // Compares with the same 1.1 threshold that the decay uses to remove entries.
            if (article.count < VISIT_FREQUENCY_THRESHOLD) {
                continue;
            }

            result.add(article);
        }

        return result;
    }

    /**
     * データベースから全部の記事情報を読み込んで、静的領域に保存します。
     */
    public final static void loadLookHadAtDataFromDB() {
        // The rows are gathered into a local map and swapped in only at the end. Readers therefore
        // see either the old contents or the complete new contents.
        final YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();

        SQLiteDatabase db = null;
        final Map lookHardAtArticles = new HashMap();
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            cursor = db.query("LOOK_HARD_AT", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                final int colTitle = cursor.getColumnIndex("title");
                final int colUrl = cursor.getColumnIndex("url");
                final int colTime = cursor.getColumnIndex("time");
                final int colCount = cursor.getColumnIndex("count");
                final int colFavicon = cursor.getColumnIndex("icon");
                final int colIconUrl = cursor.getColumnIndex("image_url");
                do {
                    final ServiceArticle article = new ServiceArticle();
                    article.contentType = 1;

                    article.title = cursor.getString(colTitle);
                    article.url = cursor.getString(colUrl);
                    article.lastUpdateTime = cursor.getLong(colTime);
                    // The count is stored as a float, so decayed fractional values survive a save
                    // and reload.
                    article.count = cursor.getFloat(colCount);
                    article.favicon = cursor.getBlob(colFavicon);
                    // A NULL image_url column loads as null, not as an empty string.
                    article.iconUrl = !cursor.isNull(colIconUrl) ? cursor.getString(colIconUrl) : null;

                    lookHardAtArticles.put(article.url, article);
                } while (cursor.moveToNext());
            }
        }
        finally {
            // There is no catch block, so a query error is passed to the caller after cleanup and
            // the in-memory map is left as it was.
            if (cursor != null) {
                cursor.close();
            }

            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        // Clears the map before filling it, so entries that are only in memory are dropped rather
        // than merged.
        synchronized (sLookHardAtArticles) {
            sLookHardAtArticles.clear();
            sLookHardAtArticles.putAll(lookHardAtArticles);
        }
    }

    /**
     * 静的領域で保存された記事を必要に応じて減衰させ、ソートしたリストを取得します。
     *
     * @return LookHardAt記事のリスト
     */
    private final static List getSortedLookHardAtList() {
        // Works on a copy of the values. The copy still refers to the same article objects as the
        // map.
        List entryList;

        synchronized (sLookHardAtArticles) {
            entryList = new ArrayList(sLookHardAtArticles.values());

            // Decays at most once per 24 hours, and by one factor no matter how many days have
            // passed. For example, a count of 2.0 becomes 1.84 and stays. A count of 1.19 becomes
            // 1.0948, which is below 1.1, so that entry is removed from the map. Entries with a
            // count of 1 or 0 are always removed.
            if (System.currentTimeMillis() - sPref.getLookHardAtLastTime() > 24 * 60 * 60 * 1000) {
                List newEntryList = new ArrayList();
                for (Iterator i = entryList.iterator(); i.hasNext();) {
                    ServiceArticle attachment = (ServiceArticle) i.next();
                    // Changes the shared article object itself, so the decayed count is also what
                    // the map holds.
                    attachment.count *= ATTENUATION_COEFFICIENT;

                    if (attachment.count >= VISIT_FREQUENCY_THRESHOLD) {
                        newEntryList.add(attachment);

                        sLookHardAtArticles.put(attachment.url, attachment);
                    }
                    else {
                        sLookHardAtArticles.remove(attachment.url);
                    }
                }
                // Moves the decay clock forward only when a decay has actually run.
                sPref.setLookHardAtLastTime(System.currentTimeMillis());
                entryList.clear();
                entryList.addAll(newEntryList);
            }
        }

        // Sorts outside the lock, on the local list. Higher counts come first, and for equal
        // counts the more recently updated entry comes first.
        Collections.sort(entryList, new Comparator<ServiceArticle>() {
            @Override
            public int compare(ServiceArticle obj1, ServiceArticle obj2) {
                return obj1.count > obj2.count ? -1 : obj1.count < obj2.count ? 1 : obj1.lastUpdateTime > obj2.lastUpdateTime ? -1 : obj1.lastUpdateTime < obj2.lastUpdateTime ? 1 : 0;
            }
        });

        return entryList;
    }

    /**
     * Empties memory at once. The table rows are deleted later on the background handler, so a
     * load that runs in between can still read the old rows.
     */
    public static final void deleteAllData() {
        synchronized (sLookHardAtArticles) {
            sLookHardAtArticles.clear();
        }

        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                deleteAllDataForDatabase();
            }
        });
    }

    /**
     * If the database cannot be opened, the method returns quietly.
     */
    final static void deleteAllDataForDatabase() {
        final YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();

        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        }
        catch (SQLiteException e) {
            return;
        }
        try {
            db.beginTransaction();
            // A null where clause deletes every row.
            db.delete("LOOK_HARD_AT", null, null);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            // 例外が発生するときは、落ちずに続ける
            return;
        }
        finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public static final void exportToDatabase() {
        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                exportToDatabaseInBackground();
            }
        });
    }

    /**
     * Replaces the whole table in one transaction. If any insert fails, setTransactionSuccessful
     * is never reached, endTransaction rolls back, and the earlier delete is undone as well.
     */
    final static void exportToDatabaseInBackground() {
        final YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();

        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        }
        catch (SQLiteException e) {
            return;
        }
        try {
            db.beginTransaction();

            db.delete("LOOK_HARD_AT", null, null);

            // Getting the sorted list can also run the daily decay and update the preference
            // timestamp.
            final List entryList = getSortedLookHardAtList();
            final ContentValues values = new ContentValues();
            // The cap of 100 counts ranked positions, not rows written. Stale entries among the
            // top 100 are skipped without being replaced, so fewer than 100 rows may be saved.
            for (int i = 0, size = Math.min(100, entryList.size()); i < size; i++) {
                final ServiceArticle attachment = (ServiceArticle) entryList.get(i);

                // TIMELIMIT is 30 days, which is 2,592,000,000 ms. An entry last touched 31 days
                // ago is not saved, even though it stays in memory.
                if (System.currentTimeMillis() - attachment.lastUpdateTime > TIMELIMIT) {
                    continue;
                }

                // One ContentValues object is reused, so it must be cleared before each row to
                // avoid carrying over values.
                values.clear();
                values.put("title", attachment.title);
                values.put("url", attachment.url);
                values.put("time", attachment.lastUpdateTime);
                values.put("icon", attachment.favicon);
                values.put("image_url", attachment.iconUrl);
                values.put("count", attachment.count);

                // insertOrThrow throws on failure, which leads to the catch below and rolls back
                // the whole export.
                db.insertOrThrow("LOOK_HARD_AT", null, values);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            // 例外が発生するときは、落ちずに続ける
            return;
        }
        finally {
            if (db != null && db.inTransaction()) {
                try {
                    db.endTransaction();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality value of 100 has no effect
     * on the output.
     */
    private static final byte[] getBitmapToByteArray(Bitmap bitmap) {
        byte[] bytes = null;

        if (bitmap != null) {
            ByteArrayOutputStream byteStream = null;
            try {
                byteStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
                bytes = byteStream.toByteArray();
            }
            finally {
                YIoUtils.close(byteStream);
            }
        }
        else {
            YIoUtils.close(null);
        }

        return bytes;
    }

}
