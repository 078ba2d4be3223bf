package jp.co.weltalin.yconnect.core.http

/** Request headers of one request. */
class HttpHeaders : LinkedHashMap<String, String>()
