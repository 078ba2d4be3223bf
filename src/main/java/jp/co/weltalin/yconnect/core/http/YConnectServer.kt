package jp.co.weltalin.yconnect.core.http

/**
 * The sign-in server's address. The SDK names its endpoints by full URL; when [baseUrl] is set
 * (from the system property `yconnect.server`, or by the app or a test), their scheme and host
 * are replaced by it, so the whole flow runs against that server.
 */
object YConnectServer {
    @JvmStatic
    var baseUrl: String? = System.getProperty("yconnect.server")

    @JvmStatic
    fun resolve(url: String): String {
        val base = baseUrl?.trimEnd('/') ?: return url
        val m = Regex("^https?://[^/]+").find(url) ?: return base + url
        return base + url.substring(m.range.last + 1)
    }
}
