/*
 * Decides once per install whether beacons are recorded. At construction, a random number from 0
 * to 99 is stored in private shared preferences if none exists, and isSamplingTarget compares that
 * number with a rate. The number survives restarts, so an install stays either in or out of the
 * sample.
 */
package jp.co.weltalin.android.smartsensor;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartSensorSamplingManager {

    public static final String PREF_NAME = "smartsensor_prefs";
    private final int RANDOM_RANGE = 99;
    private final String PREF_SMART_SENSOR_RANDOM_NUMBER = "PREF_SMART_SENSOR_RANDOM_NUMBER";

    private Context mContext;

    public SmartSensorSamplingManager(Context context){
        this.mContext = context;
        setSamplingTarget();
    }

    /**
     * サンプリング対象判定する
     */
    public boolean isSamplingTarget(int sampling_target_rate){

        // 判定基準が-1の場合は断じてNG
        if(sampling_target_rate == -1){
            return false;
        }
        // ランダム番号を取得
        int random = getPreferenceInt(PREF_SMART_SENSOR_RANDOM_NUMBER, -1);
        if(random < sampling_target_rate){
            return true;
        }
        return false;
    }

    /**
     * サンプリング対象を決定する
     */
    public void setSamplingTarget(){
        // ランダム番号が存在しない場合は新しくランダム番号を生成して保存する
        if(getPreferenceInt(PREF_SMART_SENSOR_RANDOM_NUMBER, -1) == -1){
            // Math.random() is below 1, so floor(random() * 100) gives 0 to 99 inclusive.
            int random = (int)Math.floor(Math.random() * (RANDOM_RANGE + 1));
            setPreferenceInt(PREF_SMART_SENSOR_RANDOM_NUMBER, random);
        }

    }

    public int getPreferenceInt(String key, int def) {
        final SharedPreferences prefs =
                this.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    public void setPreferenceInt(String key, int value) {
        final SharedPreferences prefs =
                this.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the number is saved before the constructor returns.
        editor.commit();
    }
}
