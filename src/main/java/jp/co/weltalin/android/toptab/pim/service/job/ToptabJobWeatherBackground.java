/*
 * Runs the same weather job but marks the shared listener as background, so the next store change
 * checks tomorrow's forecast.
 */
package jp.co.weltalin.android.toptab.pim.service.job;

import java.util.List;

import jp.co.weltalin.android.toptab.pim.receiver.WeatherNotificationListener;

/**
 * バックグラウンド実行用JOB
 *
 */
public class ToptabJobWeatherBackground extends ToptabJobWeather {

    public ToptabJobWeatherBackground(List ids, String path) {
        super(ids, path);
        
        // Runs after the parent constructor has cleared the flag, so the final value is true.
        WeatherNotificationListener.getInstance().setInBackground(true);
    }
}
