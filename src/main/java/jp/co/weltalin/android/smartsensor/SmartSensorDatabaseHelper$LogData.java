/*
 * Plain holder for one log row: its text and its creation time in milliseconds.
 */
package jp.co.weltalin.android.smartsensor;

/**
 * ログデータ構造.
 * 
 */
public class SmartSensorDatabaseHelper$LogData {
    public String mLogUrl;
    public long mPubDate;
}
