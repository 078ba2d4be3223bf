/*
 * First stage of the push setup chain. When the device-token store -905 changes, the listener
 * copies the notification settings from SharedPreferences into PushOptinProvider, removes itself
 * and requests the Optin setting with the PushOptinListener singleton. The chain then goes to
 * ActiveTime and device registration, and each step starts only after the one before it succeeds.
 */
package jp.co.weltalin.android.yjtop2.receiver;

import java.util.ArrayList;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.provider.PushOptinProvider;
import jp.co.weltalin.android.yjtop2.push.PushUtils;

/**
 * PUSH用のデバイストークンの変更を受け取るListener.
 */
public class PushTokenListener implements OnStoreChangeListener {

    private static final PushTokenListener sListener;

    /**
     * Preferences helper fetched once when the class loads and reused for every read.
     */
    private static final YJASharedPreferencesHelper sPref;

    static {
        sListener = new PushTokenListener();
        sPref = YJASharedPreferencesHelper.getInstance();
    }

    public static PushTokenListener getPushTokenListener() {
        return sListener;
    }

    @Override
    public void onStoreStartUpdate(int id) {
        // Nothing to do.
    }

    @Override
    public void onStoreChange(int id) {

        // 通知設定をProviderにセットします
        PushOptinProvider.setOptin(
                sPref.isPushToplineEnable(), sPref.getDisasterGovernmentCode(),
                sPref.isPushRecommendationEnable(), getSportsOptin());

        // リスナーをはずします
        DataStoreReceiver.removeListener(-905, this);
        // Optin設定APIへリクエストします
        PushUtils.performOptinHelper(PushOptinListener.getPushOptinListener());
    }

    @Override
    public void onStoreFailed(int id, ErrorModel errorModel) {
        // A failed token store ends the chain before any Optin request.
        DataStoreReceiver.removeListener(-905, this);
    }

    /**
     * Builds the sports topic list in a fixed order. For example, with main and soccer enabled and
     * baseball off it returns ["main", "soccer"]; with none enabled it returns an empty list.
     */
    private ArrayList getSportsOptin() {
        final ArrayList sports = new ArrayList();
        if (sPref.isPushSportsMainEnable()) {
            sports.add("main");
        }
        if (sPref.isPushSportsBaseballEnable()) {
            sports.add("baseball");
        }
        if (sPref.isPushSportsSoccerEnable()) {
            sports.add("soccer");
        }
        return sports;
    }
}
