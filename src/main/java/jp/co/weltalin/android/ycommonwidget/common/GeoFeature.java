/*
 * One geocoder result filled by GeoXmlParser; address, latitude and longitude are text and may
 * stay null.
 */
package jp.co.weltalin.android.ycommonwidget.common;

/**
 * 住所、緯度、経度を格納するクライアント
 *
 */
public final class GeoFeature {
    public GeoFeature() {
    }

    /*
     * 住所
     */
    public String address;

    /*
     * 緯度
     */
    public String latitude;

    /*
     * 経度
     */
    public String longitude;
}
