/*
 * Holds one parsed update block: the device and minimum OS it applies to, its latest app and CM
 * versions, and its entries split into force, preannounce and notice lists, which start empty.
 */
package jp.co.weltalin.android.common.versioncheck;

import java.util.ArrayList;
import java.util.List;

/**
 * VersionInfo要素に関する情報を保存するためのクラス
 */
class VersionInfo {
    String targetDevice;
    String minOSVersion;
    List<NotificationInfo> force;
    List<NotificationInfo> preannounce;
    List<NotificationInfo> notice;
    String latestAppVersion;
    String latestCMVersion;

    public VersionInfo() {
        force = new ArrayList<NotificationInfo>();
        preannounce = new ArrayList<NotificationInfo>();
        notice = new ArrayList<NotificationInfo>();
    }
}
