/*
 * Dispatches the widget service's control messages by message.what. It drives service.status
 * between active, inactive and locationing, and starts or stops fortune, weather and topics
 * loading. Message 3 performs the redraw by building RemoteViews and pushing them to
 * AppWidgetManager, and most other branches end with requestRefresh. Screen handling flows through
 * message 10, which posts 257 or 258. 258 sets locationing and queues 7 after 60 seconds, 7 marks
 * the service inactive, and 257 removes any pending 7. handleMessage always returns false, so the
 * Handler's own handleMessage runs as well.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serviceが処理するメッセージを処理する
 */
public final class ServiceMessageHandler implements Handler.Callback {
	final YCommonWidgetService service;
	
	/**
	 * @param service YCommonWidgetService
	 */
	protected ServiceMessageHandler(YCommonWidgetService service) {
		this.service = service;
	}
	
	@Override
    public final boolean handleMessage(final Message message) {
		switch(message.what) {
		// 初回起動
		case 0:
			Context context = service.getApplicationContext();
			// Startup order: schedule the alarm, then for fortune and weather run the timeout
			// handler before the load, then load topics and the topics button.
			service.scheduleAlarm();
			
			service.onFortuneTimeout(context);
			service.loadFortune();
			
			service.onWeatherTimeout(context);
			service.loadWeather();
			
			service.loadTopics();
			
			service.loadTopicsButton();
			
			// 設定済みフラグとバージョンを保存する
			Map<String, String> settings = new HashMap<String, String>();
			settings.put("yjwidget_setting", "1");
			// If the package lookup fails, the version key is skipped but the setup flag is still
			// saved.
			try {
				settings.put("yjwidget_version",
						String.valueOf(service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionCode));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			new PreferenceStore(service.getApplicationContext()).putAllAndSync(settings, false);
			// Clearing suspended makes a later screen-on (257) take the normal path instead of
			// posting 0 again.
			service.suspended = false;
			service.requestRefresh();
			break;
			
		case 1:
			service.stopFortune();
			service.stopWeather();
			service.stopTopics();
			break;
			
		// ネットワーク取得結果
		case 2:
			Bundle bundle = message.getData();

			int errorCode = bundle.getInt("Code");
			String url = bundle.getString("Url");
			String cacheGroup = bundle.getString("CacheGroup");
			byte[] data = bundle.getByteArray("Data");
			int flags = bundle.getInt("Flags");
			int errorType = bundle.getInt("Status");
			
			// weather and weatherImage both go to onWeatherResult. Other groups get no result
			// handler but still trigger the refresh below.
			if ("topics".equals(cacheGroup)) {
				service.onTopicsResult(url, cacheGroup, data, errorType);
				
			} else if ("weather".equals(cacheGroup)) {
				service.onWeatherResult(url, cacheGroup, data, errorType);
				
			} else if ("weatherImage".equals(cacheGroup)) {
				service.onWeatherResult(url, cacheGroup, data, errorType);
				
			} else if ("fortune".equals(cacheGroup)) {
				service.onFortuneResult(data, errorType);
			}
			service.requestRefresh();
			break;
		
		// 更新依頼
		case 3:
			// All sections are written into one RemoteViews, which is pushed in a single
			// updateAppWidget call for widgetComponent.
			RemoteViews view = service.createRemoteViews();
			service.setupClickIntents(view);
			service.updateDateViews(view);
			service.updateFortuneViews(view);
			service.updateWeatherViews(view);
			service.updateTopicsViews(view);
			service.appWidgetManager.updateAppWidget(service.widgetComponent, view);
			break;
			
		// お題ローテが次のお題に移る
		case 4:
			if (service.status == Const.STATUS_ACTIVE) {
				try {
					List topicsList = (List) service.parsedData.get("topics");
					int size = topicsList.size();
					
					// 次のお題を表示して、お題のローテーションをスケジュールしなおす
					service.topicsIndex = (service.topicsIndex+1) % size;
					service.scheduleTopicsTick();
					service.requestRefresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		// 読み込み中であれば読み込みを止めて内容をクリアする
		case 5:
			String reloadGroup = (String)message.obj;
			// Only a group currently flagged as loading is cancelled and cleared, and only then is
			// a refresh requested.
			if ((Boolean) service.loadingFlags.get(reloadGroup)) {
				if ("topics".equals(reloadGroup)) {
					service.cancelTopicsLoad();
					service.clearTopics();
				} else if ("weather".equals(reloadGroup)) {
					service.cancelWeatherLoad();
					service.clearWeather();
				} else if ("fortune".equals(reloadGroup)) {
					service.cancelFortuneLoad();
					service.clearFortune();
				}
				service.requestRefresh();
			}
			break;
		
		// Preferenceの変更通知
		case 6:
			String key = (String)message.obj;
			boolean refresh = false;
			// Date-time and color changes always refresh. Location and fortune changes refresh
			// only when the matching refresh check returns true, and other keys do nothing.
			if ("weather_location".equals(key)) {
				refresh = service.refreshWeatherIfNeeded();
			} else if ("fortune_setting".equals(key)) {
				refresh = service.refreshFortuneIfNeeded();
			} else if ("datetime_setting".equals(key)) {
				refresh = true;
			} else if ("color_setting".equals(key)) {
				refresh = true;
			}
			if (refresh) {
				service.requestRefresh();
			}
			break;
			
		// 非アクティブにして読み込みを止める
		case 7:
			// Marks the service inactive and cancels all three loads without requesting a redraw.
			service.status = Const.STATUS_INACTIVE;
			service.cancelTopicsLoad();
			service.cancelWeatherLoad();
			service.cancelFortuneLoad();
			break;
		
		case 8:
			service.saveActiveUuid();
			break;
		
		case 9:
			service.checkFortuneDate();
			break;
		
		// 画面の状態を確認する
		case 10:
			// Each transition message is sent only if the same what is not already queued, so
			// repeated screen checks do not pile up.
			switch (service.status) {
			case Const.STATUS_ACTIVE:
				if (!service.isScreenOn() && !service.handler.hasMessages(258)) {
					service.handler.sendEmptyMessage(258);
				}
				break;
				
			case Const.STATUS_INACTIVE:
				if (service.isScreenOn() && !service.handler.hasMessages(257)) {
					service.handler.sendEmptyMessage(257);
				} else if (!service.handler.hasMessages(7)) {
					service.handler.sendEmptyMessage(7);
				}
				break;
				
			case Const.STATUS_LOCATIONING:
				if (service.isScreenOn() && !service.handler.hasMessages(257)) {
					service.handler.sendEmptyMessage(257);
				}
				break;
			}
			break;
		
		// 画面オン
		case 257:
			// Removing 7 cancels the 60-second inactivation queued by 258, so a quick off-and-on
			// keeps the current state.
			service.handler.removeMessages(7);
			// Screen-on action depends on state. When suspended, the full startup (0) runs. When
			// inactive, fortune, weather and the topics button are reloaded. When locationing,
			// topic rotation resumes through 4 if topics were parsed, or else a redraw (3) is sent
			// unless one is queued. Every path ends with status set to active.
			if (service.suspended) {
				service.handler.sendEmptyMessage(0);
			} else if (service.status == Const.STATUS_INACTIVE) {
				service.loadFortune();
				service.loadWeather();
				service.loadTopicsButton();
			} else if (service.status == Const.STATUS_LOCATIONING) {
				if (service.parsedData.containsKey("topics")) {
					service.handler.sendEmptyMessage(4);
				} else if (!service.handler.hasMessages(3)) {
					service.handler.sendEmptyMessage(3);
				}
			}
			service.status = Const.STATUS_ACTIVE;
			break;
			
		// 画面オフ。60秒後に非アクティブにする
		case 258:
			service.status = Const.STATUS_LOCATIONING;
			// The 60000 ms delay is the 60-second grace period before message 7 marks the service
			// inactive.
			service.handler.sendEmptyMessageDelayed(7, 60000L);
			break;
			
		// 日付変更やTimezone変更
		case 259:
			// Both calendars take the new default zone before the alarm is rescheduled, so the
			// schedule uses the updated zone.
			service.calendar.setTimeZone(TimeZone.getDefault());
			service.lastUpdateCalendar.setTimeZone(TimeZone.getDefault());
			service.scheduleAlarm();
			service.loadFortune();
			service.loadWeather();
			service.requestRefresh();
			break;
			
		case 260:
			service.refreshFortuneIfNeeded();
			service.refreshWeatherIfNeeded();
			service.requestRefresh();
			break;
		}
		
		// trueを返すとHandler自身のhandleMessageが呼び出されない
		return false;
	}
}
