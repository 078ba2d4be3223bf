package jp.co.weltalin.android.yjtop.setting.consent;

/**
 * What the consent page asks of the app (its script names one through {@link ConsentFragment}'s
 * bridge): a login, the location permission and then the consent, the device's location setting, a
 * move to a screen of the device ({@link NavigationTarget}), or the state sent again.
 */
public enum ConsentAction {
    REQ_LOGIN,
    REQ_LOCATION_PERMISSION,
    REQ_LOCATION_SETTING,
    MOVE_TO,
    REQ_UPDATE_STATUS
}
