/*
 * Reads an XML file from disk with a pull parser and replaces every row of the APPLI_CONTENT table
 * with one row per item element, all inside one database transaction. Child elements are mapped to
 * columns by tag name. A start tag of item clears the pending values, and its end tag inserts
 * them. If parsing or reading fails, the transaction ends without being marked successful, so the
 * earlier delete is undone and the old rows stay. The input stream is closed in the finally block
 * after the transaction has ended.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssAppliXmlParser {
    private static final String TAG = RssAppliXmlParser.class.getSimpleName();

    /**
     * The file at filePath is read as UTF-8. A missing or unreadable file throws IOException from
     * the FileInputStream constructor, inside the transaction, so nothing is changed.
     */
    public static final void parse(String filePath) throws IOException, XmlPullParserException {
        int eventType;
        String tag;
        BufferedInputStream is = null;
        XmlPullParser xrp = Xml.newPullParser();
        SQLiteDatabase db = YJADataDBHelper.getInstance().getWritableDatabase();
        // The delete and all inserts share this transaction, so readers see either the old set of
        // rows or the complete new set.
        db.beginTransaction();
        try {
            db.delete("APPLI_CONTENT", null, null);
            // One ContentValues is reused for every item, which is why it is cleared at each item
            // start tag.
            ContentValues insertValues = new ContentValues();
            is = new BufferedInputStream(new FileInputStream(filePath));
            xrp.setInput(is, "UTF-8");
            eventType = xrp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, so equals is called on the literal
                // to avoid a NullPointerException.
                tag = xrp.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("item".equals(tag)) {
                        insertValues.clear();
                    } else if ("title".equals(tag)) {
                        // nextText returns the element's text and leaves the parser on that
                        // element's END_TAG, so the next() at the bottom of the loop moves past
                        // it. Tags not listed here are ignored.
                        insertValues.put("app_title", xrp.nextText());
                    } else if ("shorttitle".equals(tag)) {
                        insertValues.put("app_short_title", xrp.nextText());
                    } else if ("link".equals(tag)) {
                        insertValues.put("app_url", xrp.nextText());
                    } else if ("apkname".equals(tag)) {
                        insertValues.put("package_name", xrp.nextText());
                    } else if ("guid".equals(tag)) {
                        insertValues.put("guid", xrp.nextText());
                    } else if ("imageurl".equals(tag)) {
                        insertValues.put("icon_default", xrp.nextText());
                    } else if ("imageurl48".equals(tag)) {
                        insertValues.put("icon_48", xrp.nextText());
                    } else if ("imageurl72".equals(tag)) {
                        insertValues.put("icon_72", xrp.nextText());
                    } else if ("imageurl72s".equals(tag)) {
                        insertValues.put("icon_72s", xrp.nextText());
                    } else if ("imageurl96".equals(tag)) {
                        insertValues.put("icon_96", xrp.nextText());
                    } else if ("new".equals(tag)) {
                        insertValues.put("new", xrp.nextText());
                    } else if ("imagedate".equals(tag)) {
                        insertValues.put("imagedate", xrp.nextText());
                    } else if ("charge".equals(tag)) {
                        insertValues.put("charge", xrp.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("item".equals(tag)) {
                        // Only columns whose tags appeared are inserted. For example, an item with
                        // just title and link becomes a row with only app_title and app_url set.
                        db.insert("APPLI_CONTENT", null, insertValues);
                    }
                    break;
                default:
                    break;
                }
                eventType = xrp.next();
            }
            // This is reached only after END_DOCUMENT, so a file that stops partway never commits.
            db.setTransactionSuccessful();
        } catch (XmlPullParserException e) {
            throw e;
        } finally {
            // The transaction is ended before the stream is closed, and this happens on both
            // success and failure.
            db.endTransaction();
            if (is != null) {
                is.close();
            }
        }
    }
}
