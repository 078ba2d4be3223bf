// Stand-in for Mapbox Common's MapboxOptions and Cancelable (com.mapbox.common, served by no registry): holds the
// access token; a Cancelable ends a subscription.
package com.mapbox.common

object MapboxOptions {
    @JvmStatic
    var accessToken: String = ""
}

fun interface Cancelable {
    fun cancel()
}
