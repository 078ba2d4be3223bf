/*
 * Builds a list of PhotoNewsArticle objects from photo-news XML, one per Service element, in
 * document order. A Service start tag opens an article, recognized child tags set its fields, and
 * the Service end tag appends it. Tags outside a Service are skipped. The isAlreadyRead flag is
 * never set here, so it stays false.
 */
package jp.co.weltalin.android.toptab.media.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.PhotoNewsArticle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 今日のフォトニュース XMLパーサー
 *
 */
public class PhotoNewsXmlParser {

    /**
     * Tag names are compared case-sensitively, so a feed that uses other capitalization leaves
     * those fields unset.
     */
    private static final String COPYRIGHT = "Copyright";
    private static final String TITLE = "Title";
    private static final String WIDTH = "Width";
    private static final String HEIGHT = "Height";
    private static final String SERVICE = "Service";
    private static final String LINK = "Link";
    private static final String URL = "Url";
    private static final String SECTION_ID = "SectionId";

    /**
     * 解析
     * @param is 入力ストリーム
     * @return PhotoNewsArticleのリスト
     * @throws Exception
     */
    public static final List parse(BufferedInputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        List<PhotoNewsArticle> articles = new ArrayList<PhotoNewsArticle>();
        PhotoNewsArticle article = null;
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (SERVICE.equals(name)) {
                        article = new PhotoNewsArticle();
                    } else if (null != article) {
                        if (SECTION_ID.equals(name)) {
                            // Unlike width and height, an empty SectionId gets no default.
                            // Integer.valueOf throws NumberFormatException, the catch below
                            // rethrows it, and the whole parse fails.
                            article.sectionId = Integer.valueOf(parser.nextText());
                        } else if (COPYRIGHT.equals(name)) {
                            article.copyright = parser.nextText();
                        } else if (TITLE.equals(name)) {
                            article.title = parser.nextText();
                        } else if (LINK.equals(name)) {
                            article.link = parser.nextText();
                        } else if (URL.equals(name)) {
                            article.url = parser.nextText();
                        } else if (WIDTH.equals(name)) {
                            // Width and height go through safeIntegerValueOf, so an empty Width
                            // element gives 0, while the text "120" gives 120.
                            article.width = safeIntegerValueOf(parser.nextText());
                        } else if (HEIGHT.equals(name)) {
                            article.height = safeIntegerValueOf(parser.nextText());
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // An article whose fields were never set is still added, with null strings and
                    // zero numbers.
                    if (SERVICE.equals(name) && null != article) {
                        articles.add(article);
                        article = null;
                    }
                    break;
                }
                eventType = parser.next();
            }

            return articles;
        } catch (XmlPullParserException e) {
            throw new Exception();
        } catch (IOException e) {
            throw new Exception();
        } catch (NumberFormatException e) {
            throw new Exception();
        }
    }

    /**
     * Only the exact empty string maps to 0. Text with spaces or letters, for example " 5", still
     * throws NumberFormatException, which aborts the parse.
     */
    private static int safeIntegerValueOf(String value) {
        return "".equals(value) ? 0 : Integer.valueOf(value);
    }

}
