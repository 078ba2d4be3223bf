/*
 * Runnable for performWeatherInBackground that calls startWeatherInBackground, which applies the
 * latitude check.
 */
package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$13 implements Runnable {

    DataUpdaterService$13() {}

    public void run() {
        DataUpdaterService.startWeatherInBackground();
    }
}
