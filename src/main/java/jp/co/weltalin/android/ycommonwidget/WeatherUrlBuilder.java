/*
 * Builds the GPS weather forecast URL from a stored or converted latitude and longitude, and
 * parses the forecast XML into a ForecastDay. Coordinates pass through Location.convert in
 * degrees:minutes:seconds form. fitFieldMaxLength then trims the seconds and turns colons into
 * dots before the values are substituted into the URL template. parseForecast descends pref, area,
 * day, weather and temp in turn and throws FortuneException at the first level that is missing.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.location.Location;

import java.io.InputStream;

import jp.co.weltalin.android.ycommonwidget.common.LatLonConverter;
import jp.co.weltalin.android.ycommonwidget.common.XmlNode;
import jp.co.weltalin.android.ycommonwidget.common.XmlPathReader;

/**
 * 天気URLを組み立てる
 */
public final class WeatherUrlBuilder {
	
	/**
	 * @param context Context
	 * @param appId アプリケーションID
	 * @return URL文字列
	 */
	public static String getLocationUrl(Context context, String appId) {
		try {
			PreferenceStore preferences = new PreferenceStore(context);
			// Both coordinates must be stored. A missing key and a number that fails to parse both
			// end in a null return.
			if (preferences.contains("weather_latitude") &&
				preferences.contains("weather_longitude")) {
				double latDouble = Double.parseDouble(preferences.getString("weather_latitude"));
				double lonDouble = Double.parseDouble(preferences.getString("weather_longitude"));
				return buildGpsUrl(latDouble, lonDouble, appId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param converter LatLonConverter
	 * @param appId アプリケーションID
	 * @return URL文字列
	 */
	public static String buildUrlFromLocation(LatLonConverter converter, String appId) {
		return buildGpsUrl(converter.convertedLat, converter.convertedLon, appId);
	}

	/**
	 * @param lat 緯度
	 * @param lon 経度
	 * @param appId アプリケーションID
	 * @return 特定のURL文字列
	 */
	private static String buildGpsUrl(double lat, double lon, String appId) {
		// FORMAT_SECONDS yields degrees:minutes:seconds text, with the seconds possibly carrying a
		// fraction.
		String latTemp = Location.convert(lat, Location.FORMAT_SECONDS);
		String lonTemp = Location.convert(lon, Location.FORMAT_SECONDS);
		latTemp = fitFieldMaxLength(latTemp);
		lonTemp = fitFieldMaxLength(lonTemp);
		
		// Placeholders are replaced literally with String.replace and no URL encoding; appId goes
		// in first.
		String url = "http://ups.yahooapis.jp/Weather/V1/forecastByGPS?appid={APPID}&lat={LAT}&lon={LON}".replace("{APPID}", appId);
		url = url.replace("{LAT}", latTemp);
		url = url.replace("{LON}", lonTemp);
		return url;
	}
	
	/**
	 * 小数部を最大2桁に切り詰め(小数点が無ければ".00"を付け)、":"を"."に置き換える。
	 * @param geo 文字列
	 * @return geo 文字列
	 */
	private static String fitFieldMaxLength(String geo) {
		int count = 3;
		int index = geo.indexOf(".");
		if (index > 0) {
			String fraction = geo.substring(index);
			geo = geo.substring(0, index) + fraction.substring(0, fraction.length() >= count ? count : fraction.length());
		} else {
			geo = geo + ".00";
		}
		geo = geo.replace(":", ".");
		return geo;
	}

	/**
	 * 天気XMLを読み取る
	 * @param in InputStream
	 * @return 天気情報
	 * @throws FortuneException 解析に失敗した場合
	 */
	public static ForecastDay parseForecast(InputStream in) throws FortuneException {
		XmlPathReader reader = new XmlPathReader(in);
		XmlNode sectionNode = reader.selectDeep("/days/pref");
		
		// A missing section node throws immediately instead of returning a partial ForecastDay.
		if (sectionNode == null) {
			throw new FortuneException("section parse fail");
		}
		
		ForecastDay output = new ForecastDay();
		
		// /days/pref/area
		XmlNode areaNode = sectionNode.getChild("pref");
		if (areaNode == null) {
			throw new FortuneException("pref parse fail");
		}
		areaNode = areaNode.getChild("area");
		if (areaNode == null) {
			throw new FortuneException("area parse fail");
		}
		output.url = areaNode.getValue("url");
		
		// /days/pref/area/day
		XmlNode dayNode = areaNode.getChild("day");
		if (dayNode == null) {
			throw new FortuneException("day parse fail");
		}
		
		// /days/pref/area/day/weather
		XmlNode weatherNode = dayNode.getChild("weather");
		if (weatherNode == null) {
			throw new FortuneException("weather parse fail");
		}
		// Only node presence is checked; telop, icon, min and max are copied as-is and may be null
		// if their values are absent.
		output.telop = weatherNode.getValue("telop");
		output.icon = weatherNode.getValue("icon");

		// /days/pref/area/day/temp
		XmlNode tempNode = dayNode.getChild("temp");
		if (tempNode == null) {
			throw new FortuneException("temp parse fail");
		}
		output.minTemp = tempNode.getValue("min");
		output.maxTemp = tempNode.getValue("max");
		
		return output;
	}
}
