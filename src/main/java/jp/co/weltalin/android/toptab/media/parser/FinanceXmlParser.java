/*
 * Streams a market-quote XML document into a list of FinanceQuote objects, one per Result element,
 * in document order. A Result start tag opens a fresh quote, and the known child tags fill its
 * string fields. The Result end tag appends the quote to the list. Tags outside an open Result are
 * ignored, and values are stored as raw text with no conversion.
 */
package jp.co.weltalin.android.toptab.media.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.FinanceQuote;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * マーケット速報 XMLパーサー
 *
 */
public class FinanceXmlParser {

    /**
     * 解析
     * @param is 入力ストリーム
     * @return FinanceQuoteのリスト
     * @throws Exception
     */
    public static final List parse(BufferedInputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        List quotes = new ArrayList();
        FinanceQuote quote = null;
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is read before any nextText call, so it stays the current start or end
                // tag's name. It is null for text and document events, which no branch matches.
                String name = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // If a second Result starts before the first one ends, the open quote is
                    // replaced and the earlier one is dropped.
                    if ("Result".equals(name)) {
                        //Result タグを検出
                        quote = new FinanceQuote();
                    } else if (null != quote) {
                        //Result タグ配下の場合
                        if ("Code".equals(name)) {
                            //Code:コード
                            quote.code = parser.nextText();
                        } else if ("DisplayName".equals(name)) {
                            //DisplayName:表示名
                            quote.displayName = parser.nextText();
                        } else if ("Price".equals(name)) {
                            //Price:現在値
                            quote.price = parser.nextText();
                        } else if ("PriceTime".equals(name)) {
                            //PriceTime:価格取得時刻
                            quote.priceTime = parser.nextText();
                        } else if ("ChangePrice".equals(name)) {
                            //ChangePrice:前日比
                            quote.changePrice = parser.nextText();
                        } else if ("ChartDayUrl".equals(name)) {
                            //ChartDayUrl:日足チャートURL
                            quote.chart = parser.nextText();
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    //Result タグ終了時
                    if ("Result".equals(name) && null != quote) {
                        // A Result with none of the known child tags still yields a quote whose
                        // fields are all null.
                        quotes.add(quote);
                        quote = null;
                    }
                    break;
                default:
                    break;
                }
                // After nextText the parser sits on the child's END_TAG, so this call moves past
                // it. That end tag never reaches the switch.
                eventType = parser.next();
            }
            return quotes;
        } catch (XmlPullParserException e) {
            throw new Exception();
        } catch (IOException e) {
            throw new Exception();
        } catch (NumberFormatException e) {
            throw new Exception();
        }
    }

}
