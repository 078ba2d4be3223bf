package jp.co.weltalin.android.yjtop.stream2.ads;

import jp.co.weltalin.android.ads.data.YdnAdData;

/** An ad row's tap and its menu. */
public interface YdnAdListener {
    void onClick(YdnAdData ad);

    void onMenuClick(YdnAdData ad);
}
