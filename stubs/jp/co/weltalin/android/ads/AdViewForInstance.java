// Stand-in for the old ad SDK's banner request (the SDK and its ad server are not rebuilt): sends
// nothing; each request answers "no ad" (no response for any position) to its listener, and the
// B cookie it would read from the SDK is absent.
package jp.co.weltalin.android.ads;

import android.content.Context;

import java.util.Collections;

public class AdViewForInstance {
    private final String position;
    private String spaceId;
    private String accessToken;
    private AdViewListener listener;

    public AdViewForInstance(Context context, String appId, String position, String develEntryPoint, boolean testMode) {
        this.position = position;
    }

    public AdViewForInstance(Context context, String appId, String position, boolean testMode) {
        this(context, appId, position, null, testMode);
    }

    public AdViewForInstance spaceid(String spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void requestFreshAd() {
        if (listener == null) return;
        listener.onAdViewActivityStart();
        listener.onAdViewActivityEnd(Collections.emptyMap());
    }

    /** Several positions in one request: every position still answers no ad. */
    public void setApos(String positions) {
    }

    /** The screen an ad's page would open in: no ad is shown to open. */
    public static void setInnerBrowserIntent(android.content.Intent intent) {
    }

    public void cleanAdLayout() {
    }

    public String getBcookie() {
        return "";
    }

    /** Whether the SDK resumes the app's web view timers after its own ad web view: it makes none here. */
    public static void setNeedWebViewResumeTimers(boolean need) {
    }

    /** The SDK's B cookie sync while a screen is shown: there is no ad server to sync with. */
    public static void startSyncBcookie(Context context) {
    }

    public static void stopSyncBcookie() {
    }
}
