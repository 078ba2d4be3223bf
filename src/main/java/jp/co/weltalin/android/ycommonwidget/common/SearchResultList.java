/*
 * List of GeoFeature entries; totalCount comes from the response's Total, separately from the
 * entries.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import java.util.ArrayList;

/**
 * 住所、緯度、経度を格納するリストクライアント
 *
 */
public final class SearchResultList extends ArrayList{
    public SearchResultList() {
    }
    /*
     * totalCount
     */
    public int totalCount = 0;
}
