// Stand-in for Mapbox Common's MapboxOptions (com.mapbox.common, served by no registry): holds the access token.
package com.mapbox.common

object MapboxOptions {
    @JvmStatic
    var accessToken: String = ""
}
