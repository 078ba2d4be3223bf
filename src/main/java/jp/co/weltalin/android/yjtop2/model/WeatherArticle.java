/*
 * Holds one forecast: high and low temperature, precipitation, icon, caption, area name and link,
 * all as strings.
 */
package jp.co.weltalin.android.yjtop2.model;

public class WeatherArticle {

    public String tempMax;

    public String tempMin;

    public String precipMax;

    public String iconUrl;

    public String telop;

    public String areaName;

    public String url;

}
