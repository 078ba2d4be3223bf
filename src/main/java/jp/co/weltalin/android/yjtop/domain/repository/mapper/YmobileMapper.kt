package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import jp.co.weltalin.android.yjtop.network.api.json.YmobileJson

/** YmobileUser 1 is a Y!mobile user; anything else (or no result) is not. */
class YmobileMapper : Function<YmobileJson, Ymobile> {
    override fun apply(json: YmobileJson): Ymobile = Ymobile(json.resultSet?.result?.ymobileUser == 1)
}
