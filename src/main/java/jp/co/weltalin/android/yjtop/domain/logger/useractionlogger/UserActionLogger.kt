package jp.co.weltalin.android.yjtop.domain.logger.useractionlogger

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/** Sends user-action logs (see [UserActionLogBuilder]) as events to the log server of [ServiceLogger2]. */
object UserActionLogger {

    @JvmStatic
    fun send(log: CustomEvent) = ServiceLogger2.send(log)

    /** The log of an article (its Shannon content type) shown or tapped in a list. */
    @JvmStatic
    fun article(contentType: ShannonContentType?): UserActionLogBuilder =
        UserActionLogBuilder(DomainRegistry.getInstance()).contentType(contentType?.value)

    /** The log of a followed theme's article shown or tapped in a list. */
    @JvmStatic
    fun followArticle(): UserActionLogBuilder = UserActionLogBuilder(DomainRegistry.getInstance()).contentType("follow")
}
