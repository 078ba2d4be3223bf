/*
 * Stores the carrier check's answer: each ServerResult that reaches this listener has its
 * isYmobile flag written through YmobileStore.
 */
package jp.co.weltalin.android.yjtop.yconnect;

import android.content.Context;

import jp.co.weltalin.android.stream.common.model.ServerResult;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;
import jp.co.weltalin.android.yjtop.ymobile.YmobileStore;

/**
 * Keeps the carrier check's answer for the logged-in user.
 */
public class YmobileAuthListener implements ResponseListener<ServerResult> {

    private final Context context;

    public YmobileAuthListener(Context context) {
        // Keeps only the application context, so a listener created from an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onResponse(ServerResult result) {
        new YmobileStore(context).save(result.isYmobile);
    }
}
