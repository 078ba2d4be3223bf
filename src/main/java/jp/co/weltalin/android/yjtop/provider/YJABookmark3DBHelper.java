/*
 * Runs a single SQLite helper for the bookmark database, which holds a Bookmark table, an insert
 * trigger and a priority view. On first creation, onCreate builds the schema in one transaction
 * and then seeds default bookmarks from an XML resource, updating by URL or inserting.
 * insertBookmark2toBookmark3 copies rows from another database's BOOKMARK2 table into Bookmark.
 * reset drops the table and rebuilds the schema. bitmap2ByteArray turns a favicon bitmap into PNG
 * bytes.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;

import org.xmlpull.v1.XmlPullParserException;

public class YJABookmark3DBHelper extends SQLiteOpenHelper {
    private static final String TAG = YJABookmark3DBHelper.class.getSimpleName();
    
    public static String DB_NAME = "yjabookmark3.db";

    protected static final int DB_VERSION = 1;

    /**
     * The one shared instance is built when the class loads, so the application context must
     * already be available by the time getInstance is first called.
     */
    private static final YJABookmark3DBHelper sDbHelper = new YJABookmark3DBHelper();

    public static synchronized YJABookmark3DBHelper getInstance() {
        return sDbHelper;
    }

    private YJABookmark3DBHelper() {
        super(YJAApplication.getAppContext(), DB_NAME, null, DB_VERSION);
    }
    
//==============================================================================
//
// Define
//
//==============================================================================
    public static final String TABLE_NAME_BOOKMARK = "Bookmark";
    protected static final String TRIGGER_BM_INSERT = "BookmarkInsert";
    public static final String VIEW_BM_PRIORITY = "BookmarkPriority";

    protected static final String TABLE_DATA_BOOKMARK2 = "BOOKMARK2";

    protected static final int PROGRESS_DOWNLOADING_NONE = 0;
    
    private static final String COLUMN_DW_ID = "_id";                 // ID
    private static final String COLUMN_DW_URL = "url";                // URL
    private static final String COLUMN_DW_NAME = "name";              // 名前
    private static final String COLUMN_DW_SIZE = "size";              // サイズ
    private static final String COLUMN_DW_DIR = "dir";                // 保存先ディレクトリ
    private static final String COLUMN_DW_PROGRESS = "progress";      // ステータス

    private static final String COLUMN_DW_START_DATE = "startDate";   // 保存開始日
    private static final String COLUMN_DW_END_DATE = "endDate";       // 保存完了日


    //==========================================================================
    //
    // テーブル削除
    //
    //==========================================================================

    /**
     * 指定されたDBのテーブルを削除します、管理DBのみ<br>
     *
     * @param tableName : 削除するテーブル名
     */
    public boolean dropTable(String tableName) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The semicolon is added to the name, so the statement becomes "DROP TABLE IF EXISTS
            // Bookmark;". Any exception is swallowed and leaves result false, and the connection
            // is closed either way.
            tableName += ";";
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            result = true;
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

//==============================================================================
//
// ライフサイクル
//
//==============================================================================

    //==========================================================================
    //
    // テーブル作成
    //
    //==========================================================================

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created. That is why
        // the defaults are seeded once here, right after the tables exist.
        this.createTables(db);
        
        // デフォルトブックマークの登録
        this.insertDefaultBookmark3(db);
    }

    /**
     * テーブル作成。<br>
     * 作成順番に注意。<br>
     * <br>
     *
     * @param db DB
     */
    public void createTables(SQLiteDatabase db) {
    	// A null db, as passed by reset, makes the helper open its own writable connection.
    	if(db == null) {
    		db = getWritableDatabase();
    	}
    	// Each create method catches its own SQL error and returns false, so a failed step does
    	// not stop the transaction from being marked successful.
    	db.beginTransaction();
    	try {
            // Bookmark
    		this.createBookmarkTable(db);
    		this.createBookmarkInsertTrigger(db);
    		this.createBookmarkPriorityView(db);
            
            db.setTransactionSuccessful();
    	} catch (Exception e) {
    		
    	} finally {
    		db.endTransaction();
    	}
    }

    /**
     * ブックマークテーブル作成。<br>
     *
     * @return boolean
     */
    private boolean createBookmarkTable(SQLiteDatabase db) {
        String sql = "";
        sql += "CREATE TABLE " + TABLE_NAME_BOOKMARK + " (";
        sql += "_id INTEGER PRIMARY KEY,";
        sql += "is_folder INTEGER DEFAULT NULL,";
        sql += "title TEXT,";
        sql += "url TEXT,";
        sql += "favicon BLOB DEFAULT NULL,";
        sql += "folder_id INTEGER NOT NULL DEFAULT 0,";
        sql += "priority INTEGER";
        sql += ")";

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * 挿入時にもpriority更新するトリガー
     * @param db
     * @return
     */
    private boolean createBookmarkInsertTrigger(SQLiteDatabase db) {
        // After each insert, the new row's priority is set to twice the number of rows in its
        // folder, counting the new row. For example, the third bookmark put into folder 0 gets 3*2
        // = 6, so priorities in a folder run 2, 4, 6.
        String sql = "CREATE TRIGGER " + TRIGGER_BM_INSERT + " AFTER INSERT ON " + TABLE_NAME_BOOKMARK + " "
                + "BEGIN "
                + "UPDATE " + TABLE_NAME_BOOKMARK + " SET priority = "
                + "(SELECT count(*)*2 FROM " + TABLE_NAME_BOOKMARK + " WHERE folder_id = new.folder_id) "
                + "WHERE _id = new._id;"
                + "END";

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Bookmark priority 昇順
     * @param db
     * @return
     */
    private boolean createBookmarkPriorityView(SQLiteDatabase db) {
        // The view exposes only _id, folder_id and priority from Bookmark. It has no ORDER BY, so
        // readers must sort by priority themselves.
        String sql = "CREATE VIEW " + VIEW_BM_PRIORITY + " AS "
                + "SELECT _id,folder_id,priority FROM " + TABLE_NAME_BOOKMARK;

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Walks the XML events until END_DOCUMENT, and for every bookmark start tag reads its label
     * and url attributes. If a parse or IO error occurs, the transaction is never marked
     * successful, so the finally block rolls back every row and the method returns false.
     */
    public boolean insertDefaultBookmark3(SQLiteDatabase db) {
        boolean ret = false;
        XmlResourceParser parser = YJAApplication.getAppContext().getResources().getXml(R.xml.defaultbookmarks);

    	try {
    	    db.beginTransaction();
    		while(true) {
    			int event = parser.next();
    			if(event == XmlResourceParser.START_TAG) {
    				if(TextUtils.equals(parser.getName(), "bookmark")) {
    				    String title = parser.getAttributeValue(null, "label");
    				    String url = parser.getAttributeValue(null, "url");
    				    
    				    ContentValues cv = new ContentValues();
    				    cv.clear();
    				    cv.put("url", url);
    				    cv.put("title", title);
    				    
    				    // Updating by URL first means a URL already present only gets its title
    				    // refreshed. A new row is inserted only when nothing matched, so the
    				    // defaults never duplicate a URL.
    				    int count = db.update(TABLE_NAME_BOOKMARK, cv, "url = ?", new String[]{url});
    				    if(count == 0) {
    				        db.insert(TABLE_NAME_BOOKMARK, null, cv);
    				    }
    				}
    			}
    			
    			if(event == XmlResourceParser.END_DOCUMENT) {
    				break;
    			}
    		}
    		
            db.setTransactionSuccessful();
            ret = true;
    	}catch (XmlPullParserException e) {
    		
    	} catch (IOException e) {
    		
    	}finally {
    	    // The parser is closed, and any open transaction is ended, on every path, including
    	    // errors.
    	    parser.close();
    	    try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e2) {}
    		
    	}
    	
        return ret;
    }
    
    /**
     * Rows are read in order_col order and inserted one by one, with no transaction. No folder_id
     * is given, so each row lands in folder 0, and the insert trigger gives them priorities 2, 4,
     * 6 and so on in copy order. The method returns true whenever a cursor came back, even with
     * zero rows.
     */
    public boolean insertBookmark2toBookmark3(SQLiteDatabase db_2, SQLiteDatabase db_3) {
        boolean result = false;
        Cursor cursor = null;

        cursor = db_2.query(TABLE_DATA_BOOKMARK2,
                new String[] {"title", "url", "icon", "order_col" },
                null, null, null, null, "order_col");
        if (cursor == null) {

        } else {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // TITLE
                int title_column = cursor.getColumnIndex("title");
                // URL
                int url_column = cursor.getColumnIndex("url");
                
                int icon_column = cursor.getColumnIndex("icon");
                
                do {
                    String title = cursor.getString(title_column);
                    String url = cursor.getString(url_column);
                    // The old icon blob is copied as-is into the favicon column.
                    byte[] icon = cursor.getBlob(icon_column);
                    
                    ContentValues cv = new ContentValues();
                    cv.put("title", title);
                    cv.put("url", url);
                    cv.put("favicon", icon);
                    
                    db_3.insert(TABLE_NAME_BOOKMARK, null, cv);
                    
                } while (cursor.moveToNext());
            }
            cursor.close();

            result = true;
        }
        return result;
    }

    //==========================================================================
    //
    // DB自動更新
    //
    //==========================================================================

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

//==============================================================================
//
// 公開インターフェース
//
//==============================================================================

    public void reset() {
        // dropTable closes the connection, so createTables(null) reopens it through
        // getWritableDatabase. Default bookmarks are not seeded again here.
        dropTable(TABLE_NAME_BOOKMARK);
        createTables(null);
    }

    //==========================================================================
    //
    // その他：画像操作
    //
    //==========================================================================

    /**
     * Bitmapをバイト配列に変換します。<br>
     *
     * @param bitmap : 変換元ビットマップ
     * @return byte[] : 変換後のバイト列配列
     */
    public static byte[] bitmap2ByteArray(Bitmap bitmap) {
        byte[] buffer = null;

        // A null bitmap gives an empty array rather than null.
        if (bitmap == null) {
            buffer = new byte[] {};
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            buffer = bos.toByteArray();
        }

        return buffer;
    }


}
