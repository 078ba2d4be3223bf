package jp.co.weltalin.android.weather.feature.common.router

import android.content.Context

/** Opens a web page from the weather screens; the host app decides where (its own browser). */
interface UrlRouter {
    fun open(context: Context, url: String)
}

/** What a host hands out to screens that open pages. */
interface UrlRouterProvider {
    fun urlRouter(): UrlRouter
}
