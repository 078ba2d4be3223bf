package jp.co.weltalin.yconnect.core.http

/** Query or form parameters of one request, in insertion order. */
class HttpParameters : LinkedHashMap<String, String>()
