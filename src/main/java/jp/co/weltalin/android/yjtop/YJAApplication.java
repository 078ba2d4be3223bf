package jp.co.weltalin.android.yjtop;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import jp.co.weltalin.android.ads.AdViewForInstance;
import jp.co.weltalin.android.common.YApplicationBase;
import jp.co.weltalin.android.common.YDistributionUtils;
import jp.co.weltalin.android.common.browser.YCBBrowserApplication;
import jp.co.weltalin.android.common.versioncheck.YVersionCheckService;
import jp.co.weltalin.android.haas.debug.DebugApplication;
import jp.co.weltalin.android.minp.MinpApp;
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement;
import jp.co.weltalin.android.toptab.common.util.SmartBeatUtils;
import jp.co.weltalin.android.toptab.pim.receiver.WeatherNotificationListener;
import jp.co.weltalin.android.toptab.pim.util.WeatherLocalNotificationUtil;
import jp.co.weltalin.android.toptab.ymobile.UserInfoListener;
import jp.co.weltalin.android.yjtop.ads.AdRetriever;
import jp.co.weltalin.android.yjtop.common.HeaderRegistry;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginRepository;
import jp.co.weltalin.android.yjtop.push.FCMRegisterIntentService;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.push.NotificationHelper;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop.versioncheck.YJAVersionCheckReceiver;
import jp.co.weltalin.android.yjtop2.provider.EditContentDataProvider;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.receiver.UpsMailNotificationListener;
import jp.co.weltalin.android.yjtop2.service.TaskQueueManager;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;
import jp.co.weltalin.shared.AppConfig;
import jp.co.weltalin.shared.Device;
import jp.co.weltalin.shared.Environment;
import jp.co.weltalin.shared.KMPEntryPoint;
import org.koin.core.context.GlobalContext;

/**
 * Application entry point. The static getters below hand out values that onCreate caches, so
 * callers get the field defaults until onCreate has run.
 */
public class YJAApplication extends YCBBrowserApplication {

    private static final String TAG = YJAApplication.class.getSimpleName();

    /** System property with the base address of the app's API servers (tests and the start command set it). */
    public static final String API_URL_PROPERTY = "yjtop.apiUrl";
    private static final String DEFAULT_API_URL = "https://api.example";
    /** The sign-in configuration of this app (client id, URI scheme of the sign-in answer): the tree holds none. */
    public static final String LOGIN_CLIENT_ID_PROPERTY = "yconnect.clientId";
    public static final String LOGIN_URI_SCHEME_PROPERTY = "yconnect.uriScheme";
    /** The ad unit of the home's brand panel: the tree holds none. */
    public static final String BRAND_PANEL_AD_UNIT_PROPERTY = "ads.brandPanelAdUnitId";
    private static final String PRIVACY_POLICY_SERVICE_ID = "yjtop";
    private static YJTopLifecycleObserver sLifecycleObserver;
    private static boolean sTaskQueueStarted;
    private final HeaderRegistry headerRegistry = new HeaderRegistry();

    @Override
    public void onCreate() {
        // Base setup runs first; the background thread below later reads
        // YApplicationBase.getInstance().
        super.onCreate();

        SmartBeatUtils.initAndStartSession(this);

        // Must be set before the display metrics are read below; getAppResources returns null
        // until this line.
        sRes = getResources();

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

        // The registry comes first: the shared module reads the login state from it.
        DomainRegistry registry = DomainRegistry.init(this, new LoginRepository.LoginConfig()
                .setClientId(System.getProperty(LOGIN_CLIENT_ID_PROPERTY))
                .setClientSecret(System.getProperty(LOGIN_URI_SCHEME_PROPERTY)));
        registry.adConfig().setAdUnitId(System.getProperty(BRAND_PANEL_AD_UNIT_PROPERTY));
        // The ad slots' requests go through one retriever per process.
        AdRetriever.init(this);
        // One shared-module container per process: a later Application of the same process
        // (tests make one per test) replaces the one before.
        GlobalContext.INSTANCE.stopKoin();
        KMPEntryPoint.INSTANCE.invoke(this, new AppConfig(
                BuildConfig.DEBUG ? Environment.DEVELOPMENT : Environment.PRODUCTION,
                Device.SMARTPHONE,
                BuildConfig.APPLICATION_ID,
                getBrowserUserAgent(),
                BuildConfig.DEBUG,
                registry.getPlatformLoginRepository(),
                System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL)));
        // Registers the activity callbacks that show the agreement dialog in the focused screen.
        PrivacyPolicyAgreement.configure(this, PRIVACY_POLICY_SERVICE_ID);
        MinpApp.init(BuildConfig.APPLICATION_ID);
        // The store-visit SDK logs its states for its debug screens, which read them through this context.
        DebugApplication.Companion.attach(this);
        // Notifications are posted on channels that must exist first.
        NotificationHelper.init(this);
        // Registers the device for push delivery (again when its token, cookie or version changed).
        FCMRegisterIntentService.start(this);
        // One observer of the process lifecycle: a later Application of the same process replaces it.
        Lifecycle processLifecycle = ProcessLifecycleOwner.get().getLifecycle();
        if (sLifecycleObserver != null) {
            processLifecycle.removeObserver(sLifecycleObserver);
        }
        sLifecycleObserver = new YJTopLifecycleObserver(this);
        processLifecycle.addObserver(sLifecycleObserver);
        // The old generations' modules (res/xml/module.xml), read before their getters answer.
        YJAModuleDataHelper.init();
        // The old data jobs' worker threads (DataUpdaterService), once per process.
        if (!sTaskQueueStarted) {
            sTaskQueueStarted = true;
            TaskQueueManager.init();
        }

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

    /** The older screens register their headers here to take the applied theme. */
    public HeaderRegistry getHeaderRegistry() {
        return headerRegistry;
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
