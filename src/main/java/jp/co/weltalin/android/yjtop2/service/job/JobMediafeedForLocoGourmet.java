/*
 * Fetches the location-based mediafeed section. getUrl first gets a device position, then builds a
 * request for module entry 27 with lat and lon appended. The network provider is preferred over
 * GPS, and with neither enabled GpsNotFoundException is thrown. A lowest-priority HandlerThread
 * runs the listener while the caller joins it for up to LOCATION_TIMEOUT; the listener quits the
 * thread on a fix or on a provider change, which ends the wait early. Without a live fix, the most
 * accurate recent last-known position is used; failing that, GpsErrorException is thrown, and
 * createErrorModel maps the two exceptions to ids 2 and 3.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Xml;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.service.YJASaxMediafeedHandler;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper.ModuleItem;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

import org.xml.sax.SAXException;

public class JobMediafeedForLocoGourmet extends TaskApiJob{

    private static final String TAG = JobMediafeedForLocoGourmet.class.getSimpleName();

    /**
     * Assigned at the start of getUrl and set to null before it returns; checkKnownLocation needs
     * it set.
     */
    LocationManager mLocationManager;
    /**
     * Written by the listener on the handler thread, then read by getUrl after the join.
     */
    Location mLocation;

    static class GpsNotFoundException extends Exception{
    }
    static class GpsErrorException extends Exception{
        public GpsErrorException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Serves both as the wait for a live fix and as the maximum age, 15000 ms, of a last-known fix
     * accepted as fallback.
     */
    private static final long LOCATION_TIMEOUT = 15 * 1000;

    public JobMediafeedForLocoGourmet(String name, List<Integer> sectionIds, String filePath) {
        super(sectionIds, filePath);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void parse() throws IOException, SAXException {
        FileReader reader = new FileReader(filePath);
        try {
            Xml.parse(reader, new YJASaxMediafeedHandler());
        } finally {
            reader.close();
        }
    }

    /**
     * Keeps fixes newer than now minus failedTime and returns the one with the smallest accuracy
     * radius, or null. With now 100000 and failedTime 15000 the cutoff is 85000: a fix at 90000
     * with accuracy 30 beats one at 95000 with accuracy 50, and a fix at 80000 is ignored. On
     * equal accuracy the earlier provider in the list wins.
     */
    @SuppressWarnings("unchecked")
    private Location checkKnownLocation(List providers, long failedTime){

        Location result = null;
        int len = providers.size();

        Location tmp;
        long fixedTime = System.currentTimeMillis() - failedTime;
        for(int i = 0; i < len; i++){
            tmp = mLocationManager.getLastKnownLocation((String) providers.get(i));
            if(tmp != null){
                if(tmp.getTime() > fixedTime){
                    if(result == null || result.getAccuracy() > tmp.getAccuracy()){
                        result = tmp;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void load() {
        YJADataArticleStore.loadMediafeedArticles(sectionIds);
    }

    @Override
    protected void update() {
        YJADataArticleStore.changeMediafeedArticles(sectionIds);
    }

    @Override
    protected ErrorModel createErrorModel(Throwable e) {
        ErrorModel err;
        if(e instanceof GpsNotFoundException){
            err = new ErrorModel();
            err.id = 2;
            // GpsNotFoundException is built without a message, so id 2 carries a null message.
            err.message = e.getMessage();
        }
        else if(e instanceof GpsErrorException){
            err = new ErrorModel();
            err.id = 3;
            err.message = e.getMessage();
        }
        else{
            err = super.createErrorModel(e);
        }
        return err;
    }

    @Override
    protected String getUrl() throws GpsErrorException, GpsNotFoundException{
        // 位置を取得する
        String provider;
        final LocationListener listner;
        mLocationManager = (LocationManager) YJAApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        boolean isNetwork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(isNetwork){
            provider = LocationManager.NETWORK_PROVIDER;
        }
        else if(isGps){
            provider = LocationManager.GPS_PROVIDER;
        }
        else{
            throw new GpsNotFoundException();
        }

        final HandlerThread thread = new HandlerThread("LocoGPS",Process.THREAD_PRIORITY_LOWEST);
        thread.start();

        listner = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Any status other than AVAILABLE ends the wait without a fix, which sends getUrl
                // to the last-known fallback.
                if(status != LocationProvider.AVAILABLE){
                    thread.quit();
                }
            }
            @Override
            public void onProviderEnabled(String provider) {
                thread.quit();
            }
            @Override
            public void onProviderDisabled(String provider) {
                thread.quit();
            }
            @Override
            public void onLocationChanged(Location location) {
                // Only the first fix counts: the listener unregisters itself before storing it.
                mLocationManager.removeUpdates(this);
                mLocation = location;
                thread.quit();
            }
        };

        // update location
        mLocationManager.requestLocationUpdates(provider, 0, 0, listner, thread.getLooper());

        // スレッド処理
        try {
            // Returns as soon as the listener quits the looper and the thread ends, or when the
            // timeout runs out.
            thread.join(LOCATION_TIMEOUT);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; the method then goes on to the fallback instead of
            // aborting.
            Thread.currentThread().interrupt();
        }
        // Unregistering and quitting again covers the timeout case, where the listener never
        // fired.
        mLocationManager.removeUpdates(listner);
        thread.quit();

        // 位置が取れなかった場合は各プロバイダの最終取得位置から探す
        if(mLocation == null){
            @SuppressWarnings("unchecked")
            List<String> providers = mLocationManager.getAllProviders();
            mLocation = checkKnownLocation(providers, LOCATION_TIMEOUT);
        }
        mLocationManager = null;

        // 取得に失敗した場合は終了
        if(mLocation == null){
            throw new GpsErrorException("Failed GPS Location");
        }

        StringBuilder sbSectionId = new StringBuilder();
        // The section id and list count come from module entry 27, not from sectionIds, which only
        // load and update use.
        ModuleItem data = YJAModuleDataHelper.getModuleData(27);
        sbSectionId.append(data.sectionId);
        sbSectionId.append("_");
        sbSectionId.append(data.listNum);

        sbSectionId.insert(0,
                "http://mediafeed-mobile.yahooapis.jp/MediaFeedService/V1/getSection?" +
                "appid=YOUR_APP_ID&" +
                "secid=");

        sbSectionId.append("&device=2212&delivery=3");
        // Locale.US keeps a period as the decimal separator on any device locale; 35.5 and 139.25
        // become "&lat=35.500000&lon=139.250000".
        sbSectionId.append(String.format(Locale.US, "&lat=%f&lon=%f",mLocation.getLatitude(), mLocation.getLongitude()));

        return sbSectionId.toString();
    }

    @Override
    protected void accessFailure() {
        load();
    }
}
