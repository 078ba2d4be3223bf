/*
 * Maps each of the answer's agendas, in order, into a Luigi.Agenda. Every field is copied
 * unchanged, so an empty agenda list gives a Luigi with no agendas.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.network.api.json.LuigiJson

class LuigiMapper : Function<LuigiJson, Luigi> {
    override fun apply(json: LuigiJson): Luigi = Luigi(json.agendas.map {
        Luigi.Agenda(
            it.title, it.isNew, it.updateTime, it.iconUrl, it.answerCount, it.url, it.createTime,
            it.iconName, it.targetArea, it.longTitle, it.isOfficial, it.questionId, it.categoryId
        )
    })
}
