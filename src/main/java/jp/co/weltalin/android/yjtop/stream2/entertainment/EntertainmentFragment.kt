package jp.co.weltalin.android.yjtop.stream2.entertainment

import a7.t_2
import android.annotation.SuppressLint
import stream.StreamTabMapper
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityFragment
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamAdapter
import layout.EntertainmentLayoutConfig
import feed.StreamSource

/**
 * Suppresses the VisibleForTests lint check for this class.
 */
@SuppressLint("VisibleForTests")
class EntertainmentFragment : QuriosityFragment() {

    override fun getSectionId(): String = "geinou"
    override fun getScreenName(): String = "st_gein"
    /**
     * Read from the config on every call, not cached.
     */
    override fun getSourceName(): String = ServiceRegistry.config().sourceName
    override fun getCategory(): StreamCategory = StreamCategory.Entertainment
    override fun getLoadEventType(): LoadEvent.Type = LoadEvent.Type.STREAM_ENTERTAINMENT
    override fun getTabName(): String = StreamTabMapper.defaultTab.slk

    override fun getContentId(): String = "list-gein"

    /**
     * This stream has no section source; callers always get null.
     */
    override fun getSectionSource(): StreamSource? {
        return null
    }

    /**
     * Created once per fragment instance, so every getLayoutConfig call returns the same object.
     */
    private val listener = EntertainmentLayoutConfig()

    override fun getLayoutConfig(): StreamAdapter.LayoutConfig = listener

    /**
     * Requests trend persons with the fixed arguments 8 and "talent".
     */
    override fun fetchTrendPersons(): t_2<jp.co.weltalin.android.yjtop.domain.model.Response<TrendPersonList>> {
        return ServiceRegistry.api()
            .fetchPersons(
                8,
                "talent"
            )
    }
}
