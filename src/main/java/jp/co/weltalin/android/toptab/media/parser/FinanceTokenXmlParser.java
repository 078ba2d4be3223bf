/*
 * Reads an XML token response from the stream and returns the text of the first Token element
 * found at any depth, or null when the document ends without one. Parser and I/O errors are
 * rethrown as a plain Exception with no message.
 */
package jp.co.weltalin.android.toptab.media.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * UIDPASS/Token取得 XMLパーサー
 *
 */
public class FinanceTokenXmlParser {
    /**
     * 解析
     * @param is 入力ストリーム
     * @return トークン
     * @throws Exception 例外
     */
    public static final String parse(BufferedInputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // The name match is case-sensitive, and the method returns at once, so any
                    // later Token elements and the rest of the stream are never read.
                    if ("Token".equals(name)) {
                        return parser.nextText();
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
            return null;
        } catch (XmlPullParserException e) {
            throw new Exception();
        } catch (IOException e) {
            throw new Exception();
        } catch (NumberFormatException e) {
            throw new Exception();
        }
    }

}
