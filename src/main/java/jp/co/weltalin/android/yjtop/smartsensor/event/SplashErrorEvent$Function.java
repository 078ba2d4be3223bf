/*
 * Lists the splash start-up steps whose failures are logged, and each constant's value becomes the
 * "func" entry of an init or upgrade error event. Several values differ from their constant names.
 */
package jp.co.weltalin.android.yjtop.smartsensor.event;

public enum SplashErrorEvent$Function {
    DISTRIBUTION("distribution"),
    BOOKMARK_SYNC_STATUS("bookmark_sync_status"),
    TABLET_MIGRATION_PREF("tablet_migration_pref"),
    TABLET_MIGRATION_DB("tablet_migration_db"),
    BACKUP_BOOKMARK("backup_bookmark"),
    INITIALIZE_COMPLETE("initialize_complete"),
    SHORTCUT("create_shortcut"),
    INITIALIZE_PREF("preference_update"),
    TABLET_LOGIN_SYNC("tablet_login_sync"),
    WEATHER("migrate_weather_location");
    
    public final String value;

    SplashErrorEvent$Function(String value) {
        this.value = value;
    }
}
