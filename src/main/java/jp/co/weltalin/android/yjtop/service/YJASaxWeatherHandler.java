/*
 * Parses a weather XML feed with SAX and passes each area's forecast for today and tomorrow to
 * WeatherProvider. It moves through the nesting pref → area → day → temp with a small state
 * machine. startElement and endElement only dispatch on mState to one handler per state. Start
 * handlers either step one level deeper or turn on text capture in the base class. End handlers
 * copy the captured text into the m-fields or step back out. When a day element closes, its date
 * is compared with the two date strings built in the constructor.
 */
package jp.co.weltalin.android.yjtop.service;

import android.content.Context;
import android.text.format.DateUtils;

import jp.co.weltalin.android.common.YHttpGet.YSaxStopException;
import jp.co.weltalin.android.common.YTime;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.utils.YJASaxHandler;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;

import org.xml.sax.Attributes;

/**
 *
 * 天気情報のXMLパースクラス
 *
 */
public class YJASaxWeatherHandler extends YJASaxHandler {

    private final static String TAG = YJASaxWeatherHandler.class.getSimpleName();

    /**
     * Each value names the element the parser is currently inside, so the same tag name is handled
     * only at its own level.
     */
    enum State {
        DAYS, PREF, AREA, DAY, JIS, TEMP,
    }

    /**
     * Parsing starts outside any pref element; nothing is captured until a pref opens.
     */
    private State mState = State.DAYS;
    private final Context mContext;

    /* local space */
    private String mName;
    private String mUrl;
    private String mDate;
    private String mTelop;
    private String mIcon;
    private String mTempMin;
    private String mTempMax;
    private String mMaxPrecip;
    /**
     * Holds today's date as yyyy-MM-dd, the form the date element's text is compared against.
     */
    private final String mToday;
    private final String mTomorrow;

    public YJASaxWeatherHandler() {
        mContext = YJAApplication.getAppContext();
        YTime now = YTime.getNow();
        // YTime months count from zero, so month 0 with day 5 gives "-01-05" after adding 1 and
        // zero-padding.
        mToday = String.format("%04d-%02d-%02d", now.year, now.month + 1, now.monthDay);
        YTime tomorrow = new YTime();
        // Tomorrow is found by adding one day in milliseconds to now, so month and year ends roll
        // over through YTime.
        tomorrow.set(now.toMillis() + DateUtils.DAY_IN_MILLIS);
        mTomorrow = String.format("%04d-%02d-%02d", tomorrow.year, tomorrow.month + 1, tomorrow.monthDay);
    }

    /**
     * SAX: 開始タグ.
     *
     * @param uri URI
     * @param localName ネームスペースを除いたタグ名 ex:) weatherinfo
     * @param name ネームスペースを含んだ完全なタグ名 ex:) ex:weatherinfo
     * @param attributes
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Sends the tag to the handler of the current level; a tag that level does not know is
        // ignored.
        switch (mState) {
            case DAYS:
                startElementDays(uri, localName, name, attributes);
                break;
            case PREF:
                startElementPref(uri, localName, name, attributes);
                break;
            case AREA:
                startElementArea(uri, localName, name, attributes);
                break;
            case DAY:
                startElementDay(uri, localName, name, attributes);
                break;
            case JIS:
                startElementJis(uri, localName, name, attributes);
                break;
            case TEMP:
                startElementTemp(uri, localName, name, attributes);
                break;
        }
    }

    /**
     * SAX: 閉じタグ.
     *
     * @param uri URI
     * @param localName ネームスペースを除いたタグ名 ex:) weatherinfo
     * @param name ネームスペースを含んだ完全なタグ名 ex:) ex:weatherinfo
     */
    @Override
    public void endElement(String uri, String localName, String name) throws YSaxStopException {
        // Mirrors startElement, so each closing tag is matched against the level that opened it.
        switch (mState) {
            case DAYS:
                endElementDays(uri, localName, name);
                break;
            case PREF:
                endElementPref(uri, localName, name);
                break;
            case AREA:
                endElementArea(uri, localName, name);
                break;
            case DAY:
                endElementDay(uri, localName, name);
                break;
            case JIS:
                endElementJIS(uri, localName, name);
                break;
            case TEMP:
                endElementTemp(uri, localName, name);
                break;
        }
    }

    // =============================================================
    // （go to）StartElement ：ステートマシン
    // =============================================================
    private void startElementDays(String uri, String localName, String name, Attributes attributes) {
        // Only a pref element leads deeper; other tags at the top level are ignored.
        if ("pref".equals(localName)) {
            mState = State.PREF;
        }
    }

    private void startElementPref(String uri, String localName, String name, Attributes attributes) {
        if ("area".equals(localName)) {
            mState = State.AREA;
        }
    }

    private void startElementArea(String uri, String localName, String name, Attributes attributes) {
        // Inside an area, day and jis open sub-levels, while url and name are read directly at
        // this level.
        if ("day".equals(localName)) {
            mState = State.DAY;
        }
        else if ("jis".equals(localName)) {
            mState = State.JIS;
        }
        else if ("url".equals(localName)) {
            // Text capture stays on until endElementArea reads the url and turns it off.
            enableText();
        }
        else if ("name".equals(localName)) {
            enableText();
        }
    }

    private void startElementDay(String uri, String localName, String name, Attributes attributes) {
        if ("date".equals(localName)) {
            enableText();
        }
        else if ("telop".equals(localName)) {
            enableText();
        }
        else if ("code".equals(localName)) {
            enableText();
        }
        else if ("icon".equals(localName)) {
            enableText();
        }
        else if ("max_precip".equals(localName)) {
            enableText();
        }
        else if ("temp".equals(localName)) {
            // Temperature children are handled in their own state, so min and max are not mixed up
            // with the day's other children.
            mState = State.TEMP;
        }
    }

    private void startElementTemp(String uri, String localName, String name, Attributes attributes) {
        // min and max text is read in endElementTemp when the tag closes.
        if ("min".equals(localName)) {
            enableText();
        }
        else if ("max".equals(localName)) {
            enableText();
        }
    }

    /**
     * No tags inside jis are handled; the parser only waits for the closing jis tag.
     */
    private void startElementJis(String uri, String localName, String name, Attributes attributes) {
    }

    // =============================================================
    // （go to）endElement：ステートマシン
    // =============================================================
    private void endElementDays(String uri, String localName, String name) {
    }

    private void endElementPref(String uri, String localName, String name) {
        // Closing pref returns to the top level, ready for the next pref.
        if ("pref".equals(localName)) {
            mState = State.DAYS;
        }
    }

    private void endElementArea(String uri, String localName, String name) {
        // Closing area returns to PREF; mName and mUrl keep their values until the next area's url
        // and name overwrite them.
        if ("area".equals(localName)) {
            mState = State.PREF;
        }
        else if ("url".equals(localName)) {
            // The captured text is read before disableText so the buffer's content is taken while
            // capture is still on.
            mUrl = getTextAsString();
            disableText();
        }
        else if ("name".equals(localName)) {
            mName = getTextAsString();
            disableText();
        }
    }

    private void endElementDay(String uri, String localName, String name) throws YSaxStopException {
        // Steps back from the temp level to the day level.
        if ("temp".equals(localName)) {
            mState = State.DAY;
        }
        else if ("day".equals(localName)) {
            // 今日の天気の状態をプロバイダに保存
            if (mToday.equals(mDate)) {
                // The whole record is stored only when this day's date text equals today's string;
                // otherwise nothing is written.
                WeatherProvider.setWeatherArticle(mName, mUrl, mDate, mTelop,
                                                  mIcon, mTempMin, mTempMax, mMaxPrecip);
            }
            // 明日の天気の状態をプロバイダに保存
            if (mTomorrow.equals(mDate)) {
                // The two checks are separate, so a day matching tomorrow is stored through its
                // own provider call.
                WeatherProvider.setTomorrowWeatherArticle(mName, mUrl, mDate, mTelop,
                                                          mIcon, mTempMin, mTempMax, mMaxPrecip);
            }
            // 次回はまた最初からなので必要の無い変数は初期化しておく
            mDate = null;
            // Clears the day fields so that the next day element starts without this day's date,
            // telop and icon.
            mTelop = null;
            mIcon = null;
            // A finished day returns to the area level, where the next day or the closing area tag
            // is expected.
            mState = State.AREA;
            if (mToday.equals(mDate)) {
                throw new YSaxStopException();
            }
        }
        else if ("date".equals(localName)) {
            // Stores the date text that decides, when the day closes, whether the record is
            // today's or tomorrow's.
            mDate = getTextAsString();
            disableText();
        }
        else if ("telop".equals(localName)) {
            mTelop = getTextAsString();
            disableText();
        }
        else if ("icon".equals(localName)) {
            mIcon = getTextAsString();
            disableText();
        }
        else if ("max_precip".equals(localName)) {
            mMaxPrecip = getTextAsString();
            disableText();
        }
    }

    private void endElementTemp(String uri, String localName, String name) {
        // Closing temp hands control back to the day level.
        if ("temp".equals(localName)) {
            mState = State.DAY;
        }
        else if ("min".equals(localName)) {
            // Temperatures are kept as the raw text of the element, with no parsing into numbers.
            mTempMin = getTextAsString();
            disableText();
        }
        else if ("max".equals(localName)) {
            mTempMax = getTextAsString();
            disableText();
        }
    }

    /**
     * Closing jis returns to the area level; all content inside jis is skipped.
     */
    private void endElementJIS(String uri, String localName, String name) {
        if ("jis".equals(localName)) {
            mState = State.AREA;
        }
    }
}
