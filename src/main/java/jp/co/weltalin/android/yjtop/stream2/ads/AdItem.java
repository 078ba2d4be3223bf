package jp.co.weltalin.android.yjtop.stream2.ads;

import jp.co.weltalin.android.yjtop.domain.model.AdData;

/** A list row made of an ad. */
public interface AdItem {
    AdData getAdData();
}
