package jp.co.weltalin.android.yjtop.domain.auth

import android.content.Context

/**
 * The login service's handle on the web cookie store of the app's WebViews.
 */
class CookieManager2(context: Context) {

    private val appContext: Context = context.applicationContext
}
