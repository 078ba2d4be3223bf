package jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp

/** The signing screen (`onlineapp/SignActivity`) as the screen its dialogs log under. */
class SignScreen : OnlineAppScreen("onlineapp_sign")
