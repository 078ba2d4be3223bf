/*
 * Wraps the answer's chart in TrendSearchWordInfo as given; nothing else in the answer is read.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordInfo
import jp.co.weltalin.android.yjtop.network.api.json.TrendSearchWordInfoJson

class TrendSearchWordInfoMapper : Function<TrendSearchWordInfoJson, TrendSearchWordInfo> {
    override fun apply(json: TrendSearchWordInfoJson): TrendSearchWordInfo = TrendSearchWordInfo(json.chart)
}
