/*
 * Holds one parsed notice entry: its version filters, its date window and the display data
 * returned for it.
 */
package jp.co.weltalin.android.common.versioncheck;

/**
 * NotificationInfo要素に関する情報を保存するためのクラス
 */
class NotificationInfo {
    String targetVersion;
    String ngVersion;
    String startDate;
    String endDate;

    YVersionData data;
}
