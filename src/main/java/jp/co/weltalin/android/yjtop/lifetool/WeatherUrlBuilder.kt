package jp.co.weltalin.android.yjtop.lifetool

import android.net.Uri

/** The address of the weather page the strip's weather opens: the area, whether the area is the user's, the screen size. */
object WeatherUrlBuilder {

    fun createUrl(
        baseUrl: String,
        jis: String,
        fromHome: Boolean,
        showTomorrow: Boolean = false,
        isRegistered: Boolean,
        screenSize: String
    ): String = Uri.parse(baseUrl).buildUpon().apply {
        if (jis.isNotEmpty()) appendQueryParameter("jis", jis)
        if (fromHome) appendQueryParameter("fr", "home")
        if (showTomorrow) appendQueryParameter("day", "tomorrow")
        appendQueryParameter("registered", if (isRegistered) "1" else "0")
        appendQueryParameter("screen", screenSize)
    }.build().toString()
}
