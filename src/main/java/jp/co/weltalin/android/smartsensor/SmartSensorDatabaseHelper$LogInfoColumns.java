/*
 * Table-name prefix and column names for the log table. The helper appends the application ID to
 * TABLE_NAME, and _ID comes from BaseColumns.
 */
package jp.co.weltalin.android.smartsensor;

import android.provider.BaseColumns;

/**
 * ログ テーブル カラム定義.
 * 
 */
public class SmartSensorDatabaseHelper$LogInfoColumns implements BaseColumns {

    public static final String TABLE_NAME = "smartsensor_log_";

    public static final String SMARTSENSOR_LOG = "log";

    public static final String CREATED = "created";

}
