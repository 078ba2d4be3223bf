/*
 * Downloads fortune XML for the ac value held in preferences, writes it to filePath and runs it
 * through YJASaxFortuneHandler with Xml.parse. update and the accessFailure fallback both end in
 * FortuneProvider.loadFortuneArticle, so the fortune article is reloaded whether or not the
 * download worked.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.util.Xml;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.yjtop.service.YJASaxFortuneHandler;
import jp.co.weltalin.android.yjtop2.provider.FortuneProvider;

import org.xml.sax.SAXException;

public class JobFortune extends TaskApiJob{

    @SuppressWarnings("unused")
    private static final String TAG = JobFortune.class.getSimpleName();

    public JobFortune(List<Integer> sectionIds, String filePath) {
        super(sectionIds, filePath);
    }

    @Override
    protected boolean httpAccess() throws Exception {
       return getResponseToFile();
    }

    @Override
    protected void parse() throws IOException, SAXException {
	    FileReader fr = null;
	    try {
	        fr = new FileReader(filePath);
	        Xml.parse(fr, new YJASaxFortuneHandler() );
		} catch (Exception e) {
			throw e;
		} finally {
		    // fr is still null when the FileReader constructor throws, so the null check keeps
		    // finally from throwing a second exception that would hide the first.
		    if (fr != null) fr.close();
		}
    }

    @Override
    protected void load() {
        FortuneProvider.loadFortuneArticle();
    }

    @Override
    protected String getUrl() {
        return  "http://fortune.yahooapis.jp/FortuneWebService/V4/get12astro?" +
                "appid=YOUR_FORTUNE_APP_ID&" +
                "ac=" + sPref.getFortuneAc();
    }

    @Override
    protected void update() {
        FortuneProvider.loadFortuneArticle();
    }

    @Override
    protected void accessFailure() {
        load();
    }
}
