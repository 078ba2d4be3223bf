/*
 * Converts top-link XML into a list of TopLinkItem objects, one per Service element, in document
 * order. A Service start tag opens an item, its id, text and url children fill it, and the Service
 * end tag appends it to the list. Tags outside a Service are ignored, and isAlreadyRead is left
 * false.
 */
package jp.co.weltalin.android.toptab.media.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.TopLinkItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主要リンク XMLパーサー
 * 
 *
 */
public class TopLinkXmlParser {

    /**
     * The child tag names are lower-case while Service is capitalized. Matching is case-sensitive.
     */
    private static final String TEXT = "text";
    private static final String SERVICE = "Service";
    private static final String URL = "url";
    private static final String ID = "id";

    /**
     * 解析
     * @param is 入力ストリーム
     * @return TopLinkItemのリスト
     * @throws Exception
     */
    public static final List parse(BufferedInputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        List<TopLinkItem> topLinks = new ArrayList<TopLinkItem>();
        TopLinkItem topLink = null;
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (SERVICE.equals(name)) {
                        topLink = new TopLinkItem();
                    } else if (null != topLink) {
                        if (ID.equals(name)) {
                            // A non-numeric or empty id throws NumberFormatException, which is
                            // rethrown as a plain Exception, so one bad id fails the whole list.
                            // An item with no id element keeps 0.
                            topLink.topLinkId = Integer.valueOf(parser.nextText());
                        } else if (TEXT.equals(name)) {
                            topLink.topLinkText = parser.nextText();
                        } else if (URL.equals(name)) {
                            topLink.topLinkUrl = parser.nextText();
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // If Service elements nest, the inner start replaces the outer item and the
                    // inner end adds it. The outer end then finds null and adds nothing.
                    if (SERVICE.equals(name) && null != topLink) {
                        topLinks.add(topLink);
                        topLink = null;
                    }
                    break;
                }
                eventType = parser.next();
            }

            return topLinks;
        } catch (XmlPullParserException e) {
            throw new Exception();
        } catch (IOException e) {
            throw new Exception();
        } catch (NumberFormatException e) {
            throw new Exception();
        }
    }

}
