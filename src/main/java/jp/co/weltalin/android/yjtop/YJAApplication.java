package jp.co.weltalin.android.yjtop;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import jp.co.weltalin.android.ads.AdViewForInstance;
import jp.co.weltalin.android.common.YApplicationBase;
import jp.co.weltalin.android.common.browser.YCBBrowserApplication;
import jp.co.weltalin.android.common.versioncheck.YVersionCheckService;
import jp.co.weltalin.android.toptab.common.util.SmartBeatUtils;
import jp.co.weltalin.android.toptab.pim.receiver.WeatherNotificationListener;
import jp.co.weltalin.android.toptab.pim.util.WeatherLocalNotificationUtil;
import jp.co.weltalin.android.toptab.ymobile.UserInfoListener;
import jp.co.weltalin.android.yjtop.common.YDistributionUtils;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop.versioncheck.YJAVersionCheckReceiver;
import jp.co.weltalin.android.yjtop2.provider.EditContentDataProvider;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.receiver.UpsMailNotificationListener;
import jp.co.weltalin.android.yjtop2.service.TaskQueueManager;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * Application entry point. The static getters below hand out values that onCreate caches, so
 * callers get the field defaults until onCreate has run.
 */
public class YJAApplication extends YCBBrowserApplication {

    private static final String TAG = YJAApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        // Base setup runs first; the background thread below later reads
        // YApplicationBase.getInstance().
        super.onCreate();

        SmartBeatUtils.initAndStartSession(this);

        // Must be set before the display metrics are read below; getAppResources returns null
        // until this line.
        sRes = getResources();

        YJAModuleDataHelper.init();
        TaskQueueManager.init();

        // Replaces the defaults of 1.5f density, DENSITY_HIGH and 480 px width with the real
        // screen values.
        DisplayMetrics metrics = sRes.getDisplayMetrics();
        sDensity = metrics.density;
        sDensityDpi = metrics.densityDpi;
        sWidthPixels = metrics.widthPixels;

        AdViewForInstance.setNeedWebViewResumeTimers(true);

        disableConnectionReuseIfNecessary();

        AdViewForInstance.startSyncBcookie(this);

        // バージョンチェックのReceiverクラスをセット.
        YVersionCheckService.setReceiverClass(YJAVersionCheckReceiver.class);

        YJAYConnect.initialize();

        // Provider loading and listener registration run off the main thread, so they may not have
        // finished when onCreate returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An IllegalStateException here is swallowed so the loading below still runs.
                try {
                    YDistributionUtils.init(YApplicationBase.getInstance());
                } catch (IllegalStateException e) {
                    // ignore
                }

                // On a device flagged this way the setting is saved as false rather than loaded.
                if (QuriosityProvider.isNoQuriosityDevice()) {
                    QuriosityProvider.saveQuriosityEnable(false);
                } else {
                    QuriosityProvider.loadQuriosityEnable();
                }

                EditContentDataProvider.loadEditContentItems();
                WeatherProvider.loadWeatherSetting();
                // Each listener is keyed by a fixed negative id; -102 is also the id the broadcast
                // receiver passes to performSectionId.
                DataStoreReceiver.addListener(-102, UpsMailNotificationListener.getUpsMailNotificationListener());
                YJAMailNotificationUtils.startAlarm();
                DataStoreReceiver.addListener(-101, WeatherNotificationListener.getInstance());
                WeatherLocalNotificationUtil.startNotification();
                DataStoreReceiver.addListener(-10006, UserInfoListener.getInstance());
            }
        });
        thread.setName("AppOnCreate");
        thread.start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.preferences;
    }

    public static final Context getAppContext() {
        return YApplicationBase.getInstance();
    }

    public static final Resources getAppResources() {
        return sRes;
    }

    public static final Handler getForgroundHandler() {
        return sForgroundHandler;
    }

    public static final float getDensity() {
        return sDensity;
    }

    public static final int getDensityDpi() {
        return sDensityDpi;
    }

    public static final int getWidthPixels() {
        return sWidthPixels;
    }

    /**
     * Keep-alive is turned off for the whole process only below Froyo (API 8).
     */
    private static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Defaults returned by the getters until onCreate overwrites them.
     */
    private static Resources           sRes               = null;
    private static float               sDensity           = 1.5f;
    private static int                 sDensityDpi        = DisplayMetrics.DENSITY_HIGH;
    private static int                 sWidthPixels       = 480;

    /**
     * Bound to the main looper when the class loads, so anything posted to it runs on the UI
     * thread whatever thread posts it.
     */
    private static final Handler       sForgroundHandler  = new Handler(Looper.getMainLooper());
}
