package jp.co.weltalin.android.yjtop.home

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.Ymobile

/** What the home's tool strip (`lifetool/LifetoolFragment`) reads through its host: notices, the carrier and the areas. */
interface LifetoolListener {
    fun getHomeNotice(): Single<HomeNotice>
    fun getStoredHomeNoticeItems(): Single<List<HomeNotice.Item>>
    fun getYmobile(): Single<Ymobile>
    fun getLocations(): Single<Locations>
}
