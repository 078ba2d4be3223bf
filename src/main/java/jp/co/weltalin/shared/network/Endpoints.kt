package jp.co.weltalin.shared.network

/*
 * The API addresses, each under the base address from AppConfig.baseUrl().
 */

fun homeNoticeUrl(baseUrl: String): String = "$baseUrl/v1/homeNotice"

fun homeNoticeBffUrl(baseUrl: String): String = "$baseUrl/v1/auth/homeNotice"

fun badgeBffUrl(baseUrl: String): String = "$baseUrl/v1/auth/badge"

fun assistTabUrl(baseUrl: String): String = "$baseUrl/v1/assist"

fun assistTabBffUrl(baseUrl: String): String = "$baseUrl/v1/auth/assist"

fun quickInfoUrl(baseUrl: String): String = "$baseUrl/v1/quickInfo"

fun deliveryLinkedStatusUrl(baseUrl: String): String = "$baseUrl/v1/auth/deliveryLinkedStatus"

fun transitBaseUrl(baseUrl: String): String = "$baseUrl/transit"

fun transitAssistUrl(baseUrl: String): String = "$baseUrl/transit"

/** [method] is GET, CREATE or UPDATE; each goes to its own path. */
fun transitRegistrationUrl(baseUrl: String, method: String): String =
    "$baseUrl/v1/auth/transitRegistration/${method.lowercase()}"
