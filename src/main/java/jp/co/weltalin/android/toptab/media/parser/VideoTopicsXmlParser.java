/*
 * Parses an RSS-style video feed into a list of VideoTopicsArticle objects, one per item element,
 * in document order. An item start tag opens an article, child tags fill its fields, and the item
 * end tag appends it. Elements outside items, such as channel-level title and link, are ignored.
 * Dates are parsed with an English-locale RFC 822 pattern, and the image and player URLs come from
 * url attributes rather than element text.
 */
package jp.co.weltalin.android.toptab.media.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.toptab.media.model.VideoTopicsArticle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * おすすめ動画ニュース XMLパーサー
 *
 */
public class VideoTopicsXmlParser {

    /**
     * 解析
     * @param is 入力ストリーム
     * @return VideoTopicsArticleのリスト
     * @throws Exception
     */
    public static final List parse(BufferedInputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        List articles = new ArrayList();
        VideoTopicsArticle article = null;

        //RFC822形式
        final SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        // The formatter above is created once per call and reused for every pubDate in this feed.
        // SimpleDateFormat is not thread-safe, and keeping it local means it is never shared
        // across calls.
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // If a new item starts before the previous one ends, the open article is
                    // discarded.
                    if ("item".equals(name)) {
                        article = new VideoTopicsArticle();
                    } else if (null != article) {
                        // If pubDate text does not match the pattern, it throws ParseException,
                        // which none of the catch clauses handles, so it leaves parse unchanged.
                        // The enclosure and player branches read only their url attribute and do
                        // not advance the parser, so any text inside those elements is skipped.
                        if ("title".equals(name)) {
                            //title:タイトル
                            article.title = parser.nextText();
                        } else if ("link".equals(name)) {
                            //link:リンクURL記事リンク
                            article.link = parser.nextText();
                        } else if ("pubDate".equals(name)) {
                            //pubDate:配信日時
                            article.pubDate = formatter.parse(parser.nextText());
                        } else if ("enclosure".equals(name)) {
                            //enclosure url:画像リンクurl
                            article.enclosure = parser.getAttributeValue(null, "url");
                        } else if ("author".equals(name)) {
                            //author:出典
                            article.author = parser.nextText();
                        } else if ("player".equals(name)) {
                            //player url:プレイヤーurl
                            article.player = parser.getAttributeValue(null, "url");
                        } else if ("description".equals(name)) {
                            //description:説明
                            article.description = parser.nextText();
                        } else if ("credit".equals(name)) {
                            //credit:クレジット
                            article.credit = parser.nextText();
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Items with no recognized children are still added, with null fields.
                    if ("item".equals(name) && null != article) {
                        articles.add(article);
                        article = null;
                    }
                    break;
                default:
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


}
