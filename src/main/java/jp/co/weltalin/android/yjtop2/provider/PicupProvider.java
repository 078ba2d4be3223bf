/*
 * Caches pickup articles from the PICUP table. Each article carries its images from PICUP_IMAGE,
 * and a join with MEDIAFEED_ALREADYREAD marks which images have been read. changePicupArticles
 * builds a new list and swaps its contents into the one shared PicupArticleList, and
 * loadPicupArticles does this only while the list is empty. setAlreadyRead marks matching images
 * in memory and saves the mark on the background handler. The shared list is also the lock object.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.model.PicupArticle;
import jp.co.weltalin.android.yjtop2.model.PicupArticleList;
import jp.co.weltalin.android.yjtop2.model.PicupImage;

/**
 * メモリ内からデータをI/O要求から守ります。
 */
public class PicupProvider {

    private static final String TAG = PicupProvider.class.getSimpleName();

    /**
     * A single instance that getPicupArticles hands out directly. Callers hold the live list, and
     * the lock covers only the return of the reference.
     */
    private static final PicupArticleList sPicupArticles = new PicupArticleList();

    /**
     * Values meant for setStatus.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;

    public static PicupArticleList getPicupArticles() {
		synchronized (sPicupArticles) {
			return sPicupArticles;
		}
    }

    /**
     * Loads while holding the list's lock. Java monitors are reentrant, so the same lock taken
     * again inside changePicupArticles does not block. Other threads wait for the whole database
     * read.
     */
    public static final void loadPicupArticles() {
    	synchronized (sPicupArticles) {
        	if (sPicupArticles.size() <= 0) {
        		changePicupArticles();
        	}
    	}
    }

    public static void clear() {
    	synchronized (sPicupArticles) {
    		sPicupArticles.clear();
		}
    }

    public static void changePicupArticles() {
		PicupArticleList articles = new PicupArticleList();
        YJAMediaFeedDBHelper feedDbHelper = YJAMediaFeedDBHelper.getInstance();

        // If the database cannot be opened, the method returns and the cache is unchanged.
        SQLiteDatabase db;
        try {
        	db = feedDbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
        	return;
        }
        try {
        	db.beginTransaction();

        	Cursor cur = db.query("PICUP", new String[] { "*" }, null, null, null, null, null);
        	try {
        	if (cur.moveToFirst()) {
        		final int columnSubID = cur.getColumnIndex("picup_id");
        		final int columnTitle = cur.getColumnIndex("title");
        		final int columnType = cur.getColumnIndex("type");
        		final int columnIconUrl = cur.getColumnIndex("icon_url");
        		do {
                    final PicupArticle s = new PicupArticle();
        			s.id = cur.getInt(columnSubID);
        			s.title = cur.getString(columnTitle);
        			s.type = cur.getInt(columnType);
        			// The icon_url column is stored in the partner field.
        			s.partner = cur.getString(columnIconUrl);

        			// Runs one extra image query per article row, on the same database and inside
        			// the same transaction.
        			s.addImageList(loadImageDataList(db, String.valueOf(s.id)));
        			articles.add(s);
        		} while (cur.moveToNext());
        	}
        	} finally {
        	cur.close();
        	}
        } catch (Exception e) {
        } finally {
            try {
            	if (db != null && db.inTransaction()) {
                    db.endTransaction();
				}
            } catch (Exception e) {
            }
        }

		// Reached even after a swallowed error, so the cache is replaced with the articles read up
		// to that point.
		synchronized (sPicupArticles) {
			sPicupArticles.clear();
			sPicupArticles.addAll(articles);
		}
    }

    /**
     * The LEFT JOIN keeps images that have no read record. For those, already_read is NULL;
     * otherwise it is the matching URL.
     */
    private final static String SELECT_PICUP_IMAGE =
        "SELECT PICUP.image_title AS image_title, PICUP.image_url AS image_url, PICUP.url AS url, ALREADYREAD.url AS already_read " +
        "FROM PICUP_IMAGE AS PICUP " +
        "LEFT JOIN MEDIAFEED_ALREADYREAD AS ALREADYREAD ON ALREADYREAD.url = PICUP.url " +
        "WHERE PICUP.picup_id = ?";

    private static List loadImageDataList(SQLiteDatabase db, String subID) {
    	final LinkedList array = new LinkedList();

    	// The article id is bound as a query parameter, not pasted into the SQL text.
    	final Cursor cursor = db.rawQuery(SELECT_PICUP_IMAGE, new String[] { subID });
    	// Besides checking for an empty result, isCursorEmpty moves the cursor to the first row,
    	// which the do-while below relies on.
    	if (isCursorEmpty(cursor)) {
    		cursor.close();
    		return array;
    	}

    	try {
    	do {
    		final PicupImage picup = new PicupImage();

    		final int columnIndx = cursor.getColumnIndex("image_title");
    		picup.imageTitle = cursor.getString(columnIndx);

    		final int columnIndx2 = cursor.getColumnIndex("image_url");
    		picup.imageUrl = cursor.getString(columnIndx2);

    		final int columnIndx4 = cursor.getColumnIndex("url");
    		picup.link = cursor.getString(columnIndx4);

    		final int alreadyRead = cursor.getColumnIndex("already_read");
    		// An image counts as read when the joined URL is non-empty.
    		picup.isAlreadyRead = !TextUtils.isEmpty(cursor.getString(alreadyRead));

    		array.add(picup);
		} while (cursor.moveToNext());
    	} finally {
    	cursor.close();
    	}

    	return array;
    }

    /**
     * Marks every image, in every article, whose link equals the URL (a null-safe comparison) and
     * schedules one background save per match. A URL with no match changes nothing.
     */
    public static void setAlreadyRead(String url) {
    	synchronized (sPicupArticles) {
	    	for (Iterator i = sPicupArticles.iterator(); i.hasNext();) {
				final PicupArticle article = (PicupArticle) i.next();
				for (Iterator iS = article.imageList.iterator(); iS.hasNext();) {
					final PicupImage imageOfArticle = (PicupImage) iS.next();

					if (!TextUtils.equals(imageOfArticle.link, url)) {
						continue;
					}

					imageOfArticle.isAlreadyRead = true;

					YJABackgroundHandler.execute(new Runnable() {
						@Override
						public void run() {
							YJADataArticleStore.setAlreadyRead(imageOfArticle.link);
						}
					});
				}
			}
		}
    }

    private static boolean isCursorEmpty(Cursor cursor) {
    	return cursor == null || !cursor.moveToFirst();
    }

	/**
	 * Writes the status straight to the shared list without taking its lock.
	 */
	public static final void setStatus(int status) {
		sPicupArticles.setStatus(status);
	}

}
