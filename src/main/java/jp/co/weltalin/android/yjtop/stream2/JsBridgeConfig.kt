package jp.co.weltalin.android.yjtop.stream2

import android.content.Context

/** What a feed's web page may ask the app through [JavascriptBridge]: its version and the app's id. */
class JsBridgeConfig(val context: Context, val versionName: String, val appId: String)
