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

    private val params = linkedMapOf<String, String?>()

    fun setScreenName(name: String): UserActionLogBuilder = apply { screenName = name }

    /** The screen's content: its type (article or video) and id; the link tapped in it ([ElementIdMap]). */
    fun contentType(type: String?) = apply { params["type"] = type }

    fun contentId(id: String?) = apply { params["cid"] = id }

    fun serviceId(id: String?) = apply { params["service"] = id }

    /** Where the content shows (`list`: a row of a list). */
    fun displayType(type: String) = apply { params["display"] = type }

    /** The list the content came in (its stream's key) and its timeline. */
    fun logKey(key: String) = apply { params["key"] = key }

    fun timelineId(id: String?) = apply { params["tlid"] = id }

    /** How the content is laid out where it shows (e.g. a list row). */
    fun layout(name: String) = apply { params["layout"] = name }

    /** The action's name (e.g. a detail screen shown). */
    fun eventName(name: String) = apply { params["event"] = name }

    /** Parameters the screen adds to each of its logs. */
    fun params(values: Map<String, String>) = apply { params.putAll(values) }

    fun screen(name: String) = setScreenName(name)

    fun link(screenId: String, pageId: String?, linkId: String?, option: ElementIdMap.Option?) =
        apply { params["elm"] = ElementIdMap.getElementId(screenId, pageId, linkId, option) }

    fun build(): CustomEvent = CustomEvent.create(
        EVENT_NAME,
        mapOf("screen" to screenName, "login" to if (registry.loginService.isLoggedIn) "1" else "0") + params
    )

    companion object {
        const val EVENT_NAME = "useraction"
    }
}
