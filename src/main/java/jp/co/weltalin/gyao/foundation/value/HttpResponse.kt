package jp.co.weltalin.gyao.foundation.value

/**
 * HTTPレスポンス
 */
data class HttpResponse<out E>(val header: Map<String, String>, val body: E)
