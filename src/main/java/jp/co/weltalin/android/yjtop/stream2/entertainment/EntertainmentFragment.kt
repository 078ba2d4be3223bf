/*
 * EntertainmentFragment sets up the shared Quriosity stream for the entertainment category. It
 * supplies fixed section, screen, content and tab identifiers, the category's ad unit id and its
 * layout config, and it requests a trend-person list of 8 entries of kind "talent".
 */
package jp.co.weltalin.android.yjtop.stream2.entertainment

import io.reactivex.Single
import android.annotation.SuppressLint
import jp.co.weltalin.android.yjtop.ads.AdParamsProvider
import jp.co.weltalin.android.yjtop.application.stream.TrendPersonService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityFragment
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamAdapter
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamSource

@SuppressLint("VisibleForTests")
class EntertainmentFragment : QuriosityFragment() {

    override fun getSectionId(): String = "geinou"
    override fun getScreenName(): String = "st_gein"
    /**
     * A new AdParamsProvider is built over the domain registry on each call, so the ad unit id is
     * looked up again every time.
     */
    override fun getSourceName(): String = AdParamsProvider(DomainRegistry.ensureInstance()).entertainmentAdUnitId()
    override fun getCategory(): StreamCategory = StreamCategory.Entertainment
    override fun getLoadEventType(): LoadEvent.Type = LoadEvent.Type.STREAM_ENTERTAINMENT
    override fun getTabName(): String = StreamCategory.ENTERTAINMENT

    override fun getContentId(): String = "list-gein"

    /**
     * Returns null, so this category has no section source.
     */
    override fun getSectionSource(): StreamSource? {
        return null
    }

    /**
     * The config is created once per fragment, and every call to getLayoutConfig returns this same
     * instance.
     */
    private val listener = EntertainmentLayoutConfig()

    override fun getLayoutConfig(): StreamAdapter.LayoutConfig = listener

    /**
     * A new TrendPersonService is built on each call, and the Single it returns does nothing until
     * someone subscribes to it.
     */
    override fun loadTrendPersonList(): Single<jp.co.weltalin.android.yjtop.domain.model.Response<TrendPersonList>> {
        return TrendPersonService(DomainRegistry.ensureInstance())
            .getTrendPersons(
                8,
                "talent"
            )
    }
}
