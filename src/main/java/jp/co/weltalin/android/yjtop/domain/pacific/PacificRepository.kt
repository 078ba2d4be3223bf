package jp.co.weltalin.android.yjtop.domain.pacific

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/** The article screens' log of pages opened as a detail view (event `detail_view`, names ours). */
class PacificRepository {

    fun log(source: PacificDetailSource) =
        ServiceLogger2.send(CustomEvent("detail_view", mapOf("url" to source.url, "from" to source.from.toString())))
}
