package jp.co.weltalin.android.yjtop.domain.logger.useractionlogger

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/**
 * Builds the user-action log of a shown screen: the screen's name and whether the user is logged in
 * (read from the registry's login service when the log is built). Send it with
 * [DomainRegistry.getUserActionLogger].
 */
class UserActionLogBuilder(private val registry: DomainRegistry) {

    private var screenName: String? = null

    fun setScreenName(name: String): UserActionLogBuilder = apply { screenName = name }

    fun build(): CustomEvent = CustomEvent.create(
        EVENT_NAME,
        mapOf("screen" to screenName, "login" to if (registry.loginService.isLoggedIn) "1" else "0")
    )

    companion object {
        const val EVENT_NAME = "useraction"
    }
}
