// Stand-in for the old ad SDK's banner listener (the SDK is not rebuilt): told when a banner request
// starts and ends, with the responses per ad position.
package jp.co.weltalin.android.ads;

import java.util.Map;

public interface AdViewListener {
    void onAdViewActivityStart();

    void onAdViewActivityEnd(Map map);
}
