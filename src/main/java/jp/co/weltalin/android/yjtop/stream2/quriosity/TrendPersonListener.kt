package jp.co.weltalin.android.yjtop.stream2.quriosity

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList

/** The trend persons a quriosity tab shows (athletes, talents): each tab asks for its own. */
interface TrendPersonListener {
    fun loadTrendPersonList(): Single<Response<TrendPersonList>>
}
