package jp.co.weltalin.android.yjtop.stream2

/** Whether an article link's service id is one the app's article screen can open (a plain id of letters, digits, `-` or `_`). */
object OptimizedContentChecker {
    private val SERVICE_ID = Regex("[A-Za-z0-9_-]+")

    @JvmStatic
    fun isValidServiceId(serviceId: String): Boolean = SERVICE_ID.matches(serviceId)
}
