package jp.co.weltalin.android.commonbrowser.util

import android.net.Uri

/**
 * A web address split into scheme, host, port and path; an address without a scheme is taken as
 * http. [ParseException] when it has no host.
 */
class WebAddress(address: String) {

    class ParseException(message: String) : Exception(message)

    val scheme: String
    val host: String
    val port: Int
    val path: String
    private val query: String?

    init {
        val uri = Uri.parse(if (address.contains("://")) address.trim() else "http://" + address.trim())
        scheme = uri.scheme?.lowercase() ?: "http"
        host = uri.host ?: throw ParseException("no host: $address")
        port = uri.port
        path = uri.encodedPath?.takeIf { it.isNotEmpty() } ?: "/"
        query = uri.encodedQuery
    }

    override fun toString(): String {
        val portPart = if (port == -1) "" else ":$port"
        val queryPart = if (query == null) "" else "?$query"
        return "$scheme://$host$portPart$path$queryPart"
    }
}
