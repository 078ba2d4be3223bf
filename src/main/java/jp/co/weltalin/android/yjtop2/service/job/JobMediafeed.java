/*
 * Refreshes mediafeed sections and reuses recent caches. run replaces the base flow. Offline,
 * every requested section loads from YJADataArticleStore. Online, checkOverTime splits sectionIds
 * into recently cached ids, which are loaded locally with a change broadcast each, and stale ids,
 * which go out in one request built by getUrl, are parsed by the SAX handler and then stamped with
 * saveCacheTime. checkOverTime must run before getUrl because it rewrites sectionIds.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.service.YJASaxMediafeedHandler;
import jp.co.weltalin.android.yjtop.utils.YJABroadcastUtils;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

import org.xml.sax.SAXException;

public class JobMediafeed extends TaskApiJob{

    private static final String TAG = JobMediafeed.class.getSimpleName();

    private List<Integer> mOuterSectionIds;

    public JobMediafeed(List<Integer> sectionIds, String filePath) {
        super(sectionIds, filePath);
        mOuterSectionIds = new ArrayList<Integer>();
    }

    @Override
    public void run() {
        ErrorModel errorModel;
        try {
            if(YHttpClient.isNetworkAvailable(YJAApplication.getAppContext()) == false){
                // Without a network every requested section is served from the store, and the job
                // still reports success.
                YJADataArticleStore.loadMediafeedArticles(sectionIds);
                successSendBroadcast();
            }
            else{
                // 有効なキャッシュがあるセクションはキャッシュから読み込む
                if(checkOverTime() == false){
                    YJADataArticleStore.loadMediafeedArticles(mOuterSectionIds);
                    for (Integer sectionId : mOuterSectionIds) {
                        YJABroadcastUtils.sendPackageBroadcast("jp.co.weltalin.android.yjtop.ACTION_CHANGE", sectionId);
                    }
                }
                // sectionIds now holds only the stale ids, so when every section was recent the
                // start broadcast and the request are skipped.
                if(sectionIds.size() > 0){
                    startSendBroadcast();
                    url = getUrl();
                    if(httpAccess() == true){
                        parse();
                        // saveCacheTime runs only after parse returns normally; a parse exception
                        // goes to the error path instead.
                        saveCacheTime();
                    }
                    else{
                        accessFailure();
                    }
                }
            }
            // The finally block still runs and deletes the file, but failure and
            // failedSendBroadcast below are reached only after a caught exception.
            return;
        } catch (Exception e) {
            errorModel = createErrorModel(e);
        } catch (AssertionError e) {
            errorModel = createErrorModel(e);
        } finally {
            deleteFile();
        }
        failure();
        failedSendBroadcast(errorModel);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void parse() throws IOException, SAXException {
        FileInputStream in = null;
        try {
            in 	= new FileInputStream(filePath);
            Xml.parse(in, Xml.Encoding.UTF_8, new YJASaxMediafeedHandler() );
        } catch(Exception e) {
            throw e;
        } finally {
            if (in != null) in.close();
        }
    }

    @Override
    protected void load() {
        YJADataArticleStore.loadMediafeedArticles(sectionIds);
    }

	@Override
	protected void update() {
	}

    @Override
    protected String getUrl() {
        StringBuilder sbSectionId = new StringBuilder();
        int len = sectionIds.size();

        int sid, lnum;
        // Each section adds "sid_listNum", separated by commas; sections 3 (list 5) and 7 (list
        // 10) give "3_5,7_10".
        for (int i = 0; i < len; i++) {
            sid = (Integer) sectionIds.get(i);
            lnum = YJAModuleDataHelper.getModuleData(sid).listNum;
            addUrlPath(sbSectionId, sid, lnum);
        }

        // The prefix goes in after the loop, so addUrlPath sees an empty buffer for the first
        // section and adds no leading comma.
        sbSectionId.insert(0, "http://mediafeed-mobile.yahooapis.jp/MediaFeedService/V1/getSection?" +
                                    "appid=YOUR_APP_ID&" +
                                    "secid=");
        sbSectionId.append("&device=2212&delivery=3");
        return sbSectionId.toString();
    }

    @Override
    protected boolean checkOverTime() {
        List<Integer> list = new ArrayList<Integer>();

        long check,
             now = System.currentTimeMillis();
        for (Integer sectionId : (List<Integer>) sectionIds) {
            // Ids below 1 go into neither list, so they are neither loaded nor requested.
            if(sectionId < 1){
                continue;
            }

            check = now - sPref.getDataCacheTime(sectionId);
            // A section is fresh only when 0 < check <= TENMINUTES_AGO; a cache time equal to now
            // or later gives check <= 0 and is refetched.
            if(check <= TENMINUTES_AGO && check > 0){
                mOuterSectionIds.add(sectionId);
            }
            else{
                list.add(sectionId);
            }
        }

        sectionIds = list;
        // True means no section was fresh, which tells run to skip the local load.
        return mOuterSectionIds.size() == 0;
    }

    private static StringBuilder addUrlPath(StringBuilder buf, int sectionId, int listNum){
        if(buf.length() > 0){
            buf.append(",");
        }
        buf.append(sectionId);
        buf.append("_");
        buf.append(listNum);
        return buf;
    }

    @Override
    protected void accessFailure() {
        load();
    }
}
