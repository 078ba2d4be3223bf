// Stand-in for the ad SDK's old in-banner survey view (not rebuilt): shows the ad's PR tag and, on a tap,
// hands its listener the ad's info page address as the recommended URL.
package jp.co.weltalin.android.ads;

import android.content.Context;
import android.widget.ImageView;

import jp.co.weltalin.android.ads.data.YdnAdData;

public class InBannerSurveyView extends ImageView {

    public interface OnRecommendClickListener {
        void onClick(String recommendUrl);
    }

    public InBannerSurveyView(Context context, YdnAdData data, OnRecommendClickListener listener) {
        super(context);
        setImageBitmap(data.getPrImageBitmap());
        setOnClickListener(v -> listener.onClick(data.getIIconUrl()));
    }
}
