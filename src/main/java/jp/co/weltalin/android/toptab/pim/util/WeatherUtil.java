/*
 * Weather helpers shared by screen code and the notification code. The current hour picks a Period
 * (before 18, 18 to 20, 21 and later), which chooses a title resource. When the weather cache was
 * written today, the Period also decides between today's and tomorrow's article; a cache from
 * another day always gives tomorrow's. Other methods compute the hourly cache expiry, save a new
 * location and request a refresh, and switch the notification opt-in on or off through
 * WeatherLocalNotificationUtil.
 */
package jp.co.weltalin.android.toptab.pim.util;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.WeatherArticle;
import jp.co.weltalin.android.yjtop2.model.WeatherSettingArticle;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

public class WeatherUtil {

	private static final String TAG = WeatherUtil.class.getSimpleName();
	private static YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

	enum Period {
		TODAY,
		TONIGHT,
		TOMORROW,
	}

	private static int getHourOfDay(){
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Compares both DAY_OF_YEAR and YEAR in the default time zone, so the same date one year apart
	 * does not count as today.
	 */
	private static boolean isCacheTimeToday(){
		boolean isToday = false;
		long cacheTime = sPref.getDataCacheTime(-101);

		Calendar cacheCal = Calendar.getInstance();
		cacheCal.setTimeInMillis(cacheTime);

		int cacheDay = cacheCal.get(Calendar.DAY_OF_YEAR);

		Calendar nowCal =Calendar.getInstance();
		int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);
		if(cacheDay == nowDay && cacheCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)){
			isToday = true;
		}
		return isToday;
	}
	/**
	 * Boundaries: 17:59 gives TODAY, 18:00 to 20:59 gives TONIGHT, 21:00 onward gives TOMORROW.
	 */
	private static Period getPeriod(){
		final int h = getHourOfDay();
		Period period = Period.TODAY;
		if(h <18){
			period = Period.TODAY;
		}else if(h < 21){
			period = Period.TONIGHT;
		}else{
			period = Period.TOMORROW;
		}
		return period;
	}

	public static int getWeatherTitleResource(){
		int resId = 0;
		Period period = getPeriod();
		switch (period) {
		case TODAY:
			resId = 2131230949;
			break;
		case TONIGHT:
			resId = 2131230958;
			break;
		case TOMORROW:
			resId = 2131230957;
			break;
		}
		return resId;
	}

	public static WeatherArticle getCurrentArticle(){
		WeatherArticle article = null;

		// If the cache was not written today, tomorrow's article is returned regardless of the
		// hour.
		if(!isCacheTimeToday()){
			article = WeatherProvider.getTomorrowWeatherArticle();

		}else{
			Period period = getPeriod();
			switch (period) {
			case TODAY:
			case TONIGHT:
				article = WeatherProvider.getWeatherArticle();
				break;
			case TOMORROW:
				article = WeatherProvider.getTomorrowWeatherArticle();
				break;
			}
		}
		return article;
	}

	public static boolean hasSetting(){
		WeatherSettingArticle article = WeatherProvider.getWeatherSetting();
		return (article.address != null);
	}

	public static String getWeatherUrl() {
		WeatherArticle article = getCurrentArticle();

		String url = null;
		if(article != null && !TextUtils.isEmpty(article.url)){
			url = article.url;
		}else{
			url = "http://weather.weltalin.co.jp/weather/";
		}
		return url;
	}

	/**
	 * The instant is read in UTC; only minutes and smaller fields change, so the result matches
	 * local time in any zone with a whole-hour offset.
	 */
	public static  long calcExpireTime(long currentTimeMillis) {
		Calendar today = new GregorianCalendar();
		today.setTimeZone(TimeZone.getTimeZone("UTC"));
		today.setTimeInMillis(currentTimeMillis);
		return calcExpireTime(today).getTimeInMillis();
	}

	/**
	 * Returns the latest hh:20:00.000 not after cal: 10:35 gives 10:20, 10:05 gives 09:20, and
	 * exactly 10:20 gives 10:20 because before is false.
	 */
	public static  Calendar calcExpireTime(Calendar cal) {
		// 毎時20分更新
		Calendar expire = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		expire.setTimeInMillis(cal.getTimeInMillis());
		expire.set(Calendar.MINUTE, 20);
		expire.set(Calendar.SECOND, 0);
		expire.set(Calendar.MILLISECOND, 0);
		if (cal.before(expire)) {
			// この時間の20分を過ぎていなければ1時間前の20分を期限にする
			expire.add(Calendar.HOUR_OF_DAY, -1);
		}
		return expire;
	}

	public static void updateWeatherLocation(Bundle args){

		if(args != null){
			String addressName = args.getString("extra_address_name");
			double lat = args.getDouble("extra_address_lat");
			double lon = args.getDouble("extra_address_lon");
			if(addressName != null){
				WeatherSettingArticle setting = WeatherProvider.getWeatherSetting();
				double savedLat = setting.lat;
				double savedLon = setting.lon;
				// Saves and refreshes only when the coordinates differ; a missing key reads as 0.0
				// from getDouble and is compared as it is.
				if(savedLat != lat || savedLon != lon){
					WeatherProvider.setWeatherSetting(addressName, lat, lon, null);
	                // -101 is the same section id whose cache time isCacheTimeToday reads.
	                DataUpdaterService.performSectionId(-101);
				}
			}
		}
	}

	public static void updateWeatherNotification(Bundle args) {
		if(args != null){
			final boolean isEnable = args.getBoolean("extra_weather_optin");
			sPref.setLocalNotificationWeatherEnabled(isEnable);
			if(isEnable){
				// The fetch time is drawn once and kept for later opt-ins; it must be stored
				// before startNotification, which sets no fetch alarm for a negative time.
				final int time = sPref.getLocalNotificationWeatherFetchTime();
				if(time < 0){
					int fetchTime = WeatherLocalNotificationUtil.makeFetchTime();
					sPref.setLocalNotificationWeatherFetchTime(fetchTime);
				}
				WeatherLocalNotificationUtil.startNotification();
			} else {
				WeatherLocalNotificationUtil.stopNotification();
			}
		}
	}

	/**
	 * Disabling the preference as well as cancelling the alarms means a later startNotification
	 * does nothing until opt-in is set again.
	 */
	public static void clearWeatherSetting() {
		WeatherProvider.clearWeatherAll();
		sPref.setLocalNotificationWeatherEnabled(false);
		WeatherLocalNotificationUtil.stopNotification();
	}

}
