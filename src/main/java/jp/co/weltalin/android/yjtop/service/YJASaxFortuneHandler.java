/*
 * A SAX handler that stores today's fortune data in shared preferences: the date, the total point
 * and a URL. Each value is captured by turning text collection on at its start tag and reading the
 * trimmed text at its end tag. The date it compares against is fixed when the handler is built. A
 * Date element for any other day stops the whole parse, so nothing after that element is stored.
 */
package jp.co.weltalin.android.yjtop.service;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.weltalin.android.common.YHttpGet.YSaxStopException;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJASaxHandler;

import org.xml.sax.Attributes;

/**
 * 占いデータのSAX解析
 *
 */
public class YJASaxFortuneHandler extends YJASaxHandler {

    private static final YJASharedPreferencesHelper sPref =
            YJASharedPreferencesHelper.getInstance();
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Today's date in yyyy-MM-dd, taken once at construction. A handler kept past midnight still
     * compares against the earlier day.
     */
    private String mDay = mSdf.format(new Date());

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("Date".equals(localName)) { // 日付
            enableText();
        } else if ("TotalPoint".equals(localName)) { // 合計スコア
            enableText();
        } else if ("Url".equals(localName)) { // URL
            enableText();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws YSaxStopException {

        if ("Date".equals(localName)) { // 日付
            String date = getTrimmedString();
            // 本日以外のデータなら解析を中止
            if (!TextUtils.equals(date, mDay)) {
                // Throwing before setFortuneDay means a date that differs from mDay is never
                // saved.
                throw new YSaxStopException();
            }
            disableText();
            sPref.setFortuneDay(date);
        } else if ("TotalPoint".equals(localName)) { // 合計スコア
            String totalpoint = getTrimmedString();
            disableText();
            // Integer.valueOf throws NumberFormatException on empty or non-numeric text, in which
            // case no total point is stored and parsing goes on.
            try {
                // For example, the text "75" stores 75.
                sPref.setFortuneTotalPoint(Integer.valueOf(totalpoint));
            } catch (NumberFormatException e) {
                // 数値でない合計スコアは保存しない
            }
        } else if ("Url".equals(localName)) { // URL
            String url = getTrimmedString();
            disableText();
            // Stored as is, even when the text is empty.
            sPref.setFortuneUrl(url);
        }
    }
}
