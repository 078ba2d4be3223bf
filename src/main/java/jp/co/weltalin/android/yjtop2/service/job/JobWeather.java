/*
 * Weather job that fetches a forecast XML for the configured location only when the cached
 * forecast has passed a fixed daily boundary, parses it with a SAX handler, and otherwise shows
 * the stored article. TaskApiJob.run drives it. When checkOverTime returns true, the job calls
 * load() on the provider and makes no request. When it returns false, the job calls getUrl and
 * getResponseToFile, then runs parse on a 200 response, or accessFailure (which also just loads)
 * on a 304 or a cancel. update is empty, so nothing is reloaded here after a parse, although run
 * still stamps the cache time.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.weltalin.android.common.YHttpGet;
import jp.co.weltalin.android.yjtop.service.YJASaxWeatherHandler;
import jp.co.weltalin.android.yjtop.utils.YJAWeatherDataHelper;
import jp.co.weltalin.android.yjtop2.model.WeatherSettingArticle;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

public class JobWeather extends TaskApiJob {

    private static final String TAG = JobWeather.class.getSimpleName();

    public JobWeather(List sectionIds, String fileName) {
        super(sectionIds, fileName);
    }

    /**
     * Returns true, meaning the cached forecast is still usable, when the last update is later
     * than the most recent boundary before now: 17:00 yesterday, or 06:11, 11:36 or 17:36 today.
     * Sections are checked in order and the first match decides. A section reached whose update
     * time lies in the future, or no match at all, gives false and a fetch. Example: now 12:00
     * with last update 11:40 hits the 11:36 rule and returns true; now 18:00 with last update
     * 17:00 matches nothing and returns false.
     */
    @Override
    protected boolean checkOverTime() {
        long now = System.currentTimeMillis();
        for (Integer sectionId : (List<Integer>) sectionIds) {
            long lastUpdate = sPref.getDataCacheTime(sectionId);
            // システムの時刻を戻しても天気を更新する
            if (now - lastUpdate < 0) {
                return false;
            }
            // One calendar per section, reset to now before each boundary, so the one-day shift
            // for the first boundary does not leak into the others.
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(now);
            // 前日の17:00
            c.add(Calendar.DATE, -1);
            c.set(Calendar.HOUR_OF_DAY, 17);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long yesterday1700 = c.getTimeInMillis();

            // 当日の6:11:00
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 6);
            c.set(Calendar.MINUTE, 11);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long today0611 = c.getTimeInMillis();

            // 当日の11:36:00
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 11);
            c.set(Calendar.MINUTE, 36);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long today1136 = c.getTimeInMillis();

            // 当日の17:36:00
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 17);
            c.set(Calendar.MINUTE, 36);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long today1736 = c.getTimeInMillis();

            // Updated after 17:36 today, which is the latest boundary, so the data is current
            // whatever the time now.
            if (today1736 < lastUpdate) {
                return true;
            }
            if (today1136 < lastUpdate && now < today1736) {
                return true;
            }
            if (today0611 < lastUpdate && now < today1136) {
                return true;
            }
            // Night window: now is before 06:11 and the update came after 17:00 the previous
            // evening.
            if (yesterday1700 < lastUpdate && now < today0611) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void parse() throws IOException, SAXException {
        FileInputStream fis = null;
        try {
            // The handler ends parsing early by throwing YSaxStopException, which is swallowed so
            // the job still succeeds; the stream is closed in finally either way.
            fis = new FileInputStream(this.filePath);
            Xml.parse(fis, Xml.Encoding.UTF_8, new YJASaxWeatherHandler());
        } catch (YHttpGet.YSaxStopException ignore) {
            // ハンドラ側でパースを打ち切った場合
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    @Override
    protected void update() {
    }

    @Override
    protected void load() {
        WeatherProvider.loadWeatherArticle();
    }

    @Override
    protected String getUrl() {
        // The stored lat and lon are converted together (wgs2tkyLat and wgs2tkyLon each take both
        // values) and then written with coordinateToSecond. Only the path and query matter, since
        // feedUrl swaps scheme and host before connecting.
        WeatherSettingArticle article = WeatherProvider.getWeatherSetting();
        double wgsLat = article.lat;
        double wgsLon = article.lon;
        double tkyLat = YJAWeatherDataHelper.wgs2tkyLat(wgsLat, wgsLon);
        double tkyLon = YJAWeatherDataHelper.wgs2tkyLon(wgsLat, wgsLon);
        String format = "http://ups.yahooapis.jp/Weather/V1/forecastByGPS?appid=%s&lat=%s&lon=%s";
        String responseFormat = String.format(format, "YOUR_APP_ID",
                YJAWeatherDataHelper.coordinateToSecond(tkyLat), YJAWeatherDataHelper.coordinateToSecond(tkyLon));
        return responseFormat;
    }

    @Override
    protected void accessFailure() {
        // Reached on a 304 response or a cancelled download; shows the stored article instead of
        // failing.
        load();
    }
}
