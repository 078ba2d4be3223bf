/*
 * Applies a fixed linear shift to a latitude and longitude once, at construction, keeping both the
 * inputs and the results in public fields.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import android.location.Location;

/**
 * 緯度経度変換クライアント
 *
 */
public final class LatLonConverter {

    // 変換後の緯度経度
    public double convertedLat;
    public double convertedLon;

    // 変換前の緯度経度
    public double latitude;
    public double longitude;

    /**
     * コンストラクタ
     *
     * @param latitude 緯度
     * @param longitude 経度
     */
    public LatLonConverter(double latitude, double longitude) {
        this.latitude  = latitude;
        this.longitude = longitude;
        convert();
    }

    /**
     * コンストラクタ
     * locationから緯度経度をセット
     *
     * @param location location
     */
    public LatLonConverter(Location location) {
        this.latitude  = location.getLatitude();
        this.longitude = location.getLongitude();
        convert();
    }

    /**
     * 変換
     * 緯度経度を一次式で変換する
     */
    private void convert() {
        // For latitude 35 and longitude 139 this gives about 34.996714 and 139.003114; changing
        // the input fields later does not recompute these.
        convertedLat = latitude  + (0.00010696 * latitude)  - (0.000017467 * longitude) - 0.004602;
        convertedLon = longitude + (0.000046047 * latitude) + (0.000083049 * longitude) - 0.010041;
    }
}
