/*
 * Holds a latitude and longitude pair together with its address text.
 */
package jp.co.weltalin.android.yjtop2.model;

public class WeatherSettingArticle {

    public double lat;
    public double lon;
    public String address;

}
