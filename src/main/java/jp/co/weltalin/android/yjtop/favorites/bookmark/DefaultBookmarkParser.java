/*
 * Reads default bookmarks from an XML resource. Each "bookmark" start tag with non-empty title and
 * url attributes becomes a Bookmark with folderId 0, and every other tag is skipped. The class
 * owns the XmlResourceParser opened in the constructor, and close releases it. parse moves that
 * parser to the end of the document, so a second call returns an empty list.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultBookmarkParser implements Closeable {

    private final XmlResourceParser parser;

    public DefaultBookmarkParser(Resources resources, int resourceIdentifier) {
        parser = resources.getXml(resourceIdentifier);
    }

    /**
     * Attributes are read without a namespace, and a missing attribute comes back null. A tag
     * without both values yields null, and parse skips it. id, folderFlag and priority stay 0.
     */
    private Bookmark readBookmark() {
        String title = parser.getAttributeValue(null, "title");
        String url = parser.getAttributeValue(null, "url");

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return null;
        }

        Bookmark bookmark = new Bookmark();
        bookmark.title = title;
        bookmark.url = url;
        bookmark.folderId = 0;
        return bookmark;
    }

    public List<Bookmark> parse() throws ParseException {
        List<Bookmark> result = new ArrayList<Bookmark>();
        try {
            // next() is called before the event is inspected, so the START_DOCUMENT event at the
            // start is never treated as a tag. The loop ends right after next() reaches
            // END_DOCUMENT.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                parser.next();
                if (parser.getEventType() != XmlPullParser.START_TAG
                        || !TextUtils.equals("bookmark", parser.getName())) {
                    continue;
                }
                Bookmark bookmark = readBookmark();
                if (bookmark != null) {
                    result.add(bookmark);
                }
            }
            return result;
        } catch (XmlPullParserException e) {
            throw new ParseException(e);
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    @Override
    public void close() {
        parser.close();
    }

    public static class ParseException extends Exception {

        public ParseException(Throwable throwable) {
            super(throwable);
        }
    }

}
