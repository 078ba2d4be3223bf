/*
 * Static helpers for push setup: registering with GCM, starting the four push requests, and
 * mapping notification space ids. Each perform helper first adds the caller's listener to
 * DataStoreReceiver under the action code its result uses: -905 token, -906 device registration,
 * -907 opt-in, -908 active time. It then asks DataUpdaterService to run the request, so a listener
 * such as the one in PushSportsOptinActivity can start the next step from its callback. On
 * pre-Froyo devices and Kindle Fire, every helper adds no listener and starts no request.
 * findSpaceId is a lookup that keeps no state between calls.
 */
package jp.co.weltalin.android.yjtop2.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;

import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

public class PushUtils {
    private static final String TAG = PushUtils.class.getSimpleName();

    /**
     * Makes sure the device has a GCM registration id, and starts registration only when none is
     * stored. A device without GCM support returns quietly, and errors thrown by register are
     * ignored.
     */
    public static void registerGCMClient(final Context context) {
        try {
            // checkDevice throws UnsupportedOperationException when the device cannot use GCM,
            // which ends the method before any registration.
            GCMRegistrar.checkDevice(context);
        } catch (UnsupportedOperationException e) {
            // GCMの機能がサポートされていない場合何もしない
            return;
        }
        final String regId = GCMRegistrar.getRegistrationId(context);
        // An empty id means the device is not registered yet. GCMRegistrar.register works
        // asynchronously, so the id is not available when this method returns.
        if (TextUtils.isEmpty(regId)) {
            try {
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            } catch (Exception e) {
                // 特に何もしない
            }
        } else {
            // registrationを繰り返さず、SharedPreferenceに保持
            if (!GCMRegistrar.isRegistered(context)) {
                // regIdはあるが、SharedPreferencesにregistrationが保存されていない場合
                GCMRegistrar.setRegisteredOnServer(context, true);
            }
        }
    }

    /**
     * トークン取得処理
     * 
     * @see DataUpdaterService#performPushToken()
     * @param listener 結果を受け取るリスナー
     */
    public static void performToken(DataStoreReceiver.OnStoreChangeListener listener) {
        // This guard matches the first check in PushSportsOptinActivity.startActivity, so the
        // opt-in dialog only opens on devices where these helpers act.
        if (YJAConstants.API_SUPPORTS_VERSION.SUPPORTS_FROYO && !ToptabConstants.IS_KINDLE_FIRE) {
            DataStoreReceiver.addListener(-905, listener);
            DataUpdaterService.performPushToken();
        }
    }

    /**
     * デバイス登録
     * 
     * @see DataUpdaterService#performPushRegistrationDevice()
     * @param listener 結果を受け取るリスナー
     */
    public static void performRegistrationDeviceHelper(DataStoreReceiver.OnStoreChangeListener listener) {
        if (YJAConstants.API_SUPPORTS_VERSION.SUPPORTS_FROYO && !ToptabConstants.IS_KINDLE_FIRE) {
            // The opt-in flow calls this only when push is not yet enabled; its listener is
            // registered under -906.
            DataStoreReceiver.addListener(-906, listener);
            DataUpdaterService.performPushRegistrationDevice();
        }
    }

    /**
     * アクティブ時間の処理
     * 
     * @see DataUpdaterService#performPushActiveTime()
     * @param listener 結果を受け取るリスナー
     */
    public static void performActiveTimeHelper(DataStoreReceiver.OnStoreChangeListener listener) {
        if (YJAConstants.API_SUPPORTS_VERSION.SUPPORTS_FROYO && !ToptabConstants.IS_KINDLE_FIRE) {
            // Registers under -908, one of the four actions PushSportsOptinActivity.onPause
            // removes its listener from.
            DataStoreReceiver.addListener(-908, listener);
            DataUpdaterService.performPushActiveTime();
        }
    }

    /** オプトイン送信 */
    public static void performOptinHelper(DataStoreReceiver.OnStoreChangeListener listener) {
        if (YJAConstants.API_SUPPORTS_VERSION.SUPPORTS_FROYO && !ToptabConstants.IS_KINDLE_FIRE) {
            // Its listener is registered under -907, the action on which the opt-in flow either
            // starts device registration or finishes.
            DataStoreReceiver.addListener(-907, listener);
            DataUpdaterService.performPushOption();
        }
    }

    /**
     * Maps a notification space id to a replacement id from a fixed table. For example
     * "2080225058" gives "2080282894", while an id that is not listed, or null, comes back
     * unchanged.
     */
    public static String findSpaceId(String spaceId) {
        // Rebuilt with 121 entries on each call and never shared, so no caller can change it. Keys
        // match only as exact strings, so an id with surrounding spaces falls through unchanged.
        final HashMap<String, String> m = new HashMap<String, String>();
        m.put("2080225058", "2080282894");
        m.put("2080252257", "2080282895");
        m.put("2080252258", "2080282896");
        m.put("2080252259", "2080282897");
        m.put("2080252260", "2080282898");
        m.put("2080252261", "2080282899");
        m.put("2080252262", "2080282900");
        m.put("2080252263", "2080282901");
        m.put("2080252264", "2080282902");
        m.put("2080252265", "2080282903");
        m.put("2080252266", "2080282904");
        m.put("2080252267", "2080282905");
        m.put("2080252268", "2080282906");
        m.put("2080252269", "2080282907");
        m.put("2080252270", "2080282908");
        m.put("2080252271", "2080282909");
        m.put("2080252272", "2080282910");
        m.put("2080252273", "2080282911");
        m.put("2080252274", "2080282912");
        m.put("2080252275", "2080282913");
        m.put("2080252276", "2080282914");
        m.put("2080252277", "2080282915");
        m.put("2080252278", "2080282916");
        m.put("2080252279", "2080282951");
        m.put("2080252280", "2080282952");
        m.put("2080252281", "2080282953");
        m.put("2080252282", "2080282954");
        m.put("2080252283", "2080282955");
        m.put("2080252284", "2080282956");
        m.put("2080252285", "2080282957");
        m.put("2080252286", "2080282958");
        m.put("2080252287", "2080282959");
        m.put("2080252288", "2080282960");
        m.put("2080252289", "2080282961");
        m.put("2080270144", "2080282917");
        m.put("2080270145", "2080282918");
        m.put("2080270146", "2080282919");
        m.put("2080270147", "2080282920");
        m.put("2080270148", "2080282921");
        m.put("2080270149", "2080282922");
        m.put("2080270150", "2080282923");
        m.put("2080270151", "2080282924");
        m.put("2080270152", "2080282925");
        m.put("2080270153", "2080282926");
        m.put("2080270154", "2080282927");
        m.put("2080270155", "2080282928");
        m.put("2080270156", "2080282929");
        m.put("2080270157", "2080282930");
        m.put("2080270158", "2080282931");
        m.put("2080270159", "2080282932");
        m.put("2080270160", "2080282933");
        m.put("2080270161", "2080282934");
        m.put("2080270162", "2080282935");
        m.put("2080270163", "2080282936");
        m.put("2080270164", "2080282937");
        m.put("2080270165", "2080282938");
        m.put("2080270166", "2080282939");
        m.put("2080270167", "2080282940");
        m.put("2080270168", "2080282941");
        m.put("2080270169", "2080282942");
        m.put("2080270170", "2080282943");
        m.put("2080270171", "2080282944");
        m.put("2080270172", "2080282945");
        m.put("2080270173", "2080282946");
        m.put("2080270174", "2080282947");
        m.put("2080270175", "2080282948");
        m.put("2080270176", "2080282949");
        m.put("2080270177", "2080282950");
        m.put("2080295699", "2080339095");
        m.put("2080295700", "2080339096");
        m.put("2080407058", "2080425626");
        m.put("2080407059", "2080425627");
        m.put("2080407060", "2080425628");
        m.put("2080407061", "2080425629");
        m.put("2080407062", "2080425630");
        m.put("2080407063", "2080425631");
        m.put("2080407064", "2080425632");
        m.put("2080407065", "2080425633");
        m.put("2080407066", "2080425634");
        m.put("2080407067", "2080425635");
        m.put("2080413875", "2080425610");
        m.put("2080413876", "2080425611");
        m.put("2080413877", "2080425612");
        m.put("2080413878", "2080425613");
        m.put("2080413879", "2080425614");
        m.put("2080413880", "2080425615");
        m.put("2080413881", "2080425616");
        m.put("2080413882", "2080425617");
        m.put("2080413883", "2080425623");
        m.put("2080413884", "2080425624");
        m.put("2080405036", "2080425747");
        m.put("2080430642", "2080433110");
        m.put("2080430643", "2080433111");
        m.put("2080430644", "2080433112");
        m.put("2080430645", "2080433113");
        m.put("2080430646", "2080433114");
        m.put("2080430647", "2080433115");
        m.put("2080430648", "2080433116");
        m.put("2080430649", "2080433117");
        m.put("2080430650", "2080433118");
        m.put("2080430651", "2080433119");
        m.put("2080430632", "2080433120");
        m.put("2080430633", "2080433121");
        m.put("2080430634", "2080433122");
        m.put("2080430635", "2080433123");
        m.put("2080430636", "2080433124");
        m.put("2080430637", "2080433125");
        m.put("2080430638", "2080433126");
        m.put("2080430639", "2080433127");
        m.put("2080430640", "2080433128");
        m.put("2080430641", "2080433129");
        m.put("2080433437", "2080435968");
        m.put("2080433438", "2080435969");
        m.put("2080433439", "2080435970");
        m.put("2080433440", "2080435971");
        m.put("2080433441", "2080435972");
        m.put("2080433442", "2080435973");
        m.put("2080433443", "2080435974");
        m.put("2080433444", "2080435975");
        m.put("2080433445", "2080435976");
        m.put("2080433446", "2080435977");

        String tempId = m.get(spaceId);
        // A miss returns the original id instead of null, so PushTapReceiver gets either the id it
        // passed in or its mapping.
        if (tempId == null) {
            return spaceId;
        }
        return tempId;
    }
}
