/*
 * Holds one shared push opt-in model that the setters fill and getOptinParams turns into form
 * parameters. Every setter first calls init, which resets all four fields to their unset markers
 * (-1, "-1" or null), so each call replaces the whole model and only the fields that call sets are
 * sent. For example, setRecommendationOptin(true) followed by getOptinParams yields just
 * recommendation=1. Boolean choices are stored as 1 for true and 0 for false.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.weltalin.android.yjtop2.model.PushOptinModel;

import org.apache.http.message.BasicNameValuePair;

public class PushOptinProvider {

    private static final String TAG = PushOptinProvider.class.getSimpleName();
    /**
     * Single static instance that getOptinModel hands out, so callers see and can change the same
     * object the setters write.
     */
    private static final PushOptinModel sOptinModel = new PushOptinModel();

    public static final PushOptinModel getOptinModel() {
        return sOptinModel;
    }

    /**
     * Puts every field back to the marker that getOptinParams treats as "not set".
     */
    private static void init() {
        sOptinModel.toplineOptin = -1;
        sOptinModel.areaOptin = "-1";
        sOptinModel.recommendationOptin = -1;
        sOptinModel.sportsOptin = null;
    }

    public static void setOptin(boolean doc, String areaOptin, boolean reco, ArrayList sportsOptin) {
        init();
        sOptinModel.toplineOptin = getToplineOptin(doc);
        sOptinModel.areaOptin = areaOptin;
        sOptinModel.recommendationOptin = getRecommendationOptin(reco);
        sOptinModel.sportsOptin = sportsOptin;
    }

    public static void setToplineOptin(boolean doc, String areaOptin) {
        init();
        sOptinModel.toplineOptin = getToplineOptin(doc);
        sOptinModel.areaOptin = areaOptin;
    }

    public static void setDisasterArea(String areaOptin) {
        init();
        sOptinModel.areaOptin = areaOptin;
    }

    private static int getToplineOptin(boolean optin) {
        return optin ? 1 : 0;
    }

    public static void setRecommendationOptin(boolean optin) {
        init();
        sOptinModel.recommendationOptin = getRecommendationOptin(optin);
    }

    private static int getRecommendationOptin(boolean optin) {
        return optin ? 1 : 0;
    }

    public static void setSportsOptin(ArrayList sportsOptin) {
        init();
        sOptinModel.sportsOptin = sportsOptin;
    }

    /**
     * Adds a name/value pair only for fields that differ from their unset marker. Sports has three
     * outcomes: null sends nothing, an empty list sends "0", and a list such as [3, 7] sends
     * "3,7".
     */
    public static ArrayList getOptinParams() {
        ArrayList formParam = new ArrayList();
        if (sOptinModel.toplineOptin != -1) {
            formParam.add(new BasicNameValuePair("topline", String.valueOf(sOptinModel.toplineOptin)));
        }
        if (sOptinModel.recommendationOptin != -1) {
            formParam.add(new BasicNameValuePair("recommendation", String.valueOf(sOptinModel.recommendationOptin)));
        }
        // A null area is not equal to "-1", so it passes this check and String.valueOf turns it
        // into the text "null".
        if (!"-1".equals(sOptinModel.areaOptin)) {
            formParam.add(new BasicNameValuePair("area", String.valueOf(sOptinModel.areaOptin)));
        }
        if (sOptinModel.sportsOptin != null) {
            if (sOptinModel.sportsOptin.size() > 0) {
                formParam.add(new BasicNameValuePair("sports", TextUtils.join(",", sOptinModel.sportsOptin.toArray())));
            } else {
                formParam.add(new BasicNameValuePair("sports", "0"));
            }
        }
        return formParam;
    }
}
