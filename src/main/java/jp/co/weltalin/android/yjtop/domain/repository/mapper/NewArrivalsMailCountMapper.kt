package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.NewArrivalsMailCount
import jp.co.weltalin.android.yjtop.network.api.json.NewArrivalsMailCountJson

/** The count comes as text; one that is not a number counts as no new mail. */
class NewArrivalsMailCountMapper : Function<NewArrivalsMailCountJson, NewArrivalsMailCount> {
    override fun apply(json: NewArrivalsMailCountJson): NewArrivalsMailCount = json.resultJson.let {
        NewArrivalsMailCount(it.newMailCount.toIntOrNull() ?: 0, it.newMailDate)
    }
}
