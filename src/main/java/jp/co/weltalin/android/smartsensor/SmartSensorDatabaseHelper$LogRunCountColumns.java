/*
 * Table-name prefix and column names for the run count table. As with the log table, the helper
 * appends the application ID to TABLE_NAME.
 */
package jp.co.weltalin.android.smartsensor;

import android.provider.BaseColumns;

/**
 * RUN COUNTテーブル カラム定義.
 * 
 */
public class SmartSensorDatabaseHelper$LogRunCountColumns implements BaseColumns {

    public static final String TABLE_NAME = "smartsensor_run_count_";

    public static final String RUN_COUNT = "run_count";

    public static final String CREATED = "created";

}
