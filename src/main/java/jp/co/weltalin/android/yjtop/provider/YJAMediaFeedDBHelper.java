/*
 * Creates and hands out the one SQLiteOpenHelper for yjamediafeed.db at schema version 1. onCreate
 * builds an article table for each id in GROUP_SECTION_ARRAY_MEDIAFEED_ALL, named by getTableName,
 * then the fixed tables; onUpgrade changes nothing. Callers reach the database through getInstance
 * and the open methods the helper inherits.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJAConstants;

/**
 * The older generations' media-feed database: one article table per media-feed section
 * (getTableName), the pages read (MEDIAFEED_ALREADYREAD, with the time they were read), and the
 * home's feeds: quriosity, close-up, pick-up with its images, top links, video topics and photo news.
 */
public class YJAMediaFeedDBHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "yjamediafeed.db";
    private static final int DBVERSION = 1;

    /**
     * Built when the class loads, so YJAApplication.getAppContext must already return the
     * application context by the time this class is first used; SQLiteOpenHelper opens no file
     * until a database is first requested.
     */
    private static final YJAMediaFeedDBHelper sHelper = new YJAMediaFeedDBHelper();

    public static YJAMediaFeedDBHelper getInstance() {
        return sHelper;
    }

    private YJAMediaFeedDBHelper() {
        super(YJAApplication.getAppContext(), DBNAME, null, DBVERSION);
    }

    /** The article table of a media-feed section. */
    public static String getTableName(int sectionId) {
        // A minus sign can't appear in an unquoted table name, so negative ids get an M: -3 gives
        // MEDIAFEED_ARTICLES_M3 and 12 gives MEDIAFEED_ARTICLES_12. Integer.MIN_VALUE negates to
        // itself and keeps its minus sign.
        return "MEDIAFEED_ARTICLES_" + (sectionId < 0 ? "M" + -sectionId : String.valueOf(sectionId));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the file is new, so on a file made earlier, an
        // id added to the array later gets no table from this loop; IF NOT EXISTS lets a repeated
        // id pass.
        for (int sectionId : YJAConstants.GROUP_SECTION_ARRAY_MEDIAFEED_ALL) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName(sectionId) + " ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, article_title TEXT, article_description BLOB,"
                    + " article_url TEXT, article_image_width INTEGER, article_image_height INTEGER,"
                    + " article_image_url TEXT, article_status TEXT, article_icon TEXT, article_copyright TEXT,"
                    + " article_pubdate TEXT);");
        }
        // When an insert leaves create_date out, it takes SQLite's CURRENT_TIMESTAMP, which is UTC
        // text in the form YYYY-MM-DD HH:MM:SS.
        db.execSQL("CREATE TABLE IF NOT EXISTS MEDIAFEED_ALREADYREAD ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, create_date TEXT DEFAULT CURRENT_TIMESTAMP);");
        db.execSQL("CREATE TABLE IF NOT EXISTS QURIOSITY ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, article_id TEXT, link TEXT, title TEXT,"
                + " pubdate TEXT, image_url TEXT, image_width INTEGER, image_height INTEGER, copyright TEXT,"
                + " score REAL, rctype TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS CLOSEUP ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, image_url TEXT, link TEXT);");
        // PICUP and PICUP_IMAGE share the picup_id column with no foreign key, so their rows match
        // only by value.
        db.execSQL("CREATE TABLE IF NOT EXISTS PICUP ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, picup_id INTEGER, title TEXT, url TEXT, icon_url TEXT,"
                + " type INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS PICUP_IMAGE ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, picup_id INTEGER, image_title TEXT, image_url TEXT, url TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS TOP_LINK ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, toplink_id INTEGER, toplink_title TEXT, toplink_url TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS VIDEO_TOPICS ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, pubdate TEXT, enclosure TEXT,"
                + " author TEXT, player TEXT, description TEXT, credit TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS PHOTO_NEWS ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, section_id INTEGER, copyright TEXT, title TEXT, link TEXT,"
                + " url TEXT, width INTEGER, height INTEGER);");
    }

    /**
     * SQLiteOpenHelper calls this only when the file's version is below DBVERSION, so at DBVERSION
     * 1 it is never reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema.
    }
}
