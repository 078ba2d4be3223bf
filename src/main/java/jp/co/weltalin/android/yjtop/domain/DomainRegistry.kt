package jp.co.weltalin.android.yjtop.domain

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import jp.co.weltalin.android.abtest.BucketAssignment
import jp.co.weltalin.android.yjtop.domain.model.AdConfig
import jp.co.weltalin.android.yjtop.BuildConfig
import jp.co.weltalin.android.yjtop.application.adjust.AdjustServiceImpl
import jp.co.weltalin.android.yjtop.application.auth.LoginServiceImpl
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.domain.analysis.FirebaseService
import jp.co.weltalin.android.yjtop.domain.auth.LoginRepository
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.auth.PostProcessingService
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.cache.MemoryCache
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.minp.repository.CompressRepository
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.BookmarkRepository
import jp.co.weltalin.android.yjtop.domain.repository.DatabaseRepository
import jp.co.weltalin.android.yjtop.domain.repository.DownloadRepository
import jp.co.weltalin.android.yjtop.domain.repository.FileRepository
import jp.co.weltalin.android.yjtop.domain.repository.FollowRelatedRepository
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import jp.co.weltalin.android.yjtop.domain.repository.NetworkComponentRepository
import jp.co.weltalin.android.yjtop.domain.promotion.PromotionStateHolder
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import jp.co.weltalin.android.yjtop.domain.repository.PushRepository
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.repository.shared.PlatformLoginRepositoryImpl
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.tabbar.TabBarStateHolder
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.infrastructure.datastore.ProtoDatastoreRepositoryImpl
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import java.io.File
import com.squareup.sqldelight.android.AndroidSqliteDriver
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.domain.repository.HistoryRepository
import jp.co.weltalin.android.yjtop.domain.repository.SqlDelightRepository
import jp.co.weltalin.android.yjtop.infrastructure.database.BrowserHistoryDatabase
import jp.co.weltalin.android.yjtop.stream2.BaseItemAdapter
import jp.co.weltalin.android.yjtop.infrastructure.database.Browser_history
import jp.co.weltalin.android.yjtop.infrastructure.database.DateTimeAdapter
import jp.co.weltalin.android.yjtop.infrastructure.database.MostVisitedDatabase
import jp.co.weltalin.android.yjtop.infrastructure.database.Most_visited
import jp.co.weltalin.android.yjtop.infrastructure.database.SearchHistoryDatabase

/**
 * Hands out the app's services and repositories (also known to the code as AppContainer). The
 * Application calls [init] once at start; everything is made there and lives as long as the process.
 */
class DomainRegistry private constructor(context: Context, loginConfig: LoginRepository.LoginConfig) {

    val appContext: Context = context.applicationContext

    val preferenceRepositories = PreferenceRepositories(appContext)

    val screenSizeService = ScreenSizeService(appContext)

    /** The app's disk cache of server answers (cache dir `api`, 10 MB), per [jp.co.weltalin.android.yjtop.application.cache.CachePolicy]. */
    val diskCache = DiskCache(File(appContext.cacheDir, "api"), BuildConfig.VERSION_CODE, 1, 10L * 1024 * 1024)

    /** The app's in-memory cache (loaded ads, which are not written to disk). */
    val memoryCache: DiskCache2 = MemoryCache()

    /** The user's buckets, as the assignment service gives them at the start ([BucketAssignment]). */
    val bucketService = BucketService(Preference(appContext, BucketService.NAME).also { preference ->
        BucketAssignment.assigned().forEach { (experimentId, bucketId) -> preference.putString(experimentId, bucketId) }
    })

    /** The bottom tab bar: selection state (in memory) and badge preferences. */
    val tabBarStateHolder = TabBarStateHolder()
    /** The home's stream tabs: the one last shown, the one a link asks for. */
    val streamStateHolder = jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder(preferenceRepositories.boot())
    val tabBarPreference = Preference(appContext, TabBarBadgeService.NAME)
    /** The applied kisekae (theme) state, read by [jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings]. */
    val kisekaePreference = Preference(appContext, KisekaeSettings.NAME)

    /** Theme download: files, downloads, unpacking (the mini programs' unzip). */
    val fileRepository = FileRepository()
    val downloadRepository = DownloadRepository()
    val compressRepository = CompressRepository()
    val bookmarkRepository = BookmarkRepository()
    val databaseRepository = DatabaseRepository()

    val loginRepository = LoginRepository(appContext, loginConfig)

    val loginService: LoginService = LoginServiceImpl(
        appContext,
        loginRepository,
        PostProcessingService(loginRepository, preferenceRepositories.boot()),
        preferenceRepositories
    )

    /** Adjust (install and session tracking); the Application calls its `initialize` once. */
    val adjustService: AdjustService = AdjustServiceImpl(appContext, adjustPreference = preferenceRepositories.adjust())

    val firebaseService = FirebaseService(appContext)

    /** The states the home's promotions ask about (login source, login promotion, review). */
    val promotionStateHolder = PromotionStateHolder(preferenceRepositories.login(), preferenceRepositories.review())

    /** The app's server calls (address: system property `yjtop.apiUrl`); made on first use. */
    val apiRepository: ApiRepository by lazy {
        NetworkComponentRepository(RemoteApi.Factory(), ProtoDatastoreRepositoryImpl(appContext))
    }

    /** Follow and unfollow from an article, and its related entities with their follow state; made on first use. */
    val followRelatedRepository: FollowRelatedRepository by lazy { FollowRelatedRepository(domainRegistry = this) }

    /** The browser history, most visited pages and search history (SQLite files `browser_history.db`,
     *  `most_visited.db`, `search_history.db`); made on first use. */
    val historyRepository: HistoryRepository by lazy {
        SqlDelightRepository(
            AppSchedulers.io(),
            BrowserHistoryDatabase(AndroidSqliteDriver(BrowserHistoryDatabase.Schema, appContext, "browser_history.db"),
                Browser_history.Adapter(DateTimeAdapter)),
            MostVisitedDatabase(AndroidSqliteDriver(MostVisitedDatabase.Schema, appContext, "most_visited.db"),
                Most_visited.Adapter(DateTimeAdapter)),
            SearchHistoryDatabase(AndroidSqliteDriver(SearchHistoryDatabase.Schema, appContext, "search_history.db")),
        )
    }

    /** The article screens' detail-view log (also written by the search screen). */
    val pacificRepository = jp.co.weltalin.android.yjtop.domain.pacific.PacificRepository()

    /** The device's last location (fused provider), made on first use. */
    val locationRepository: LocationRepository by lazy { LocationRepository(appContext as Application) }

    /** The login state as the shared module reads it (AppConfig.platformLoginRepository). */
    val platformLoginRepository: PlatformLoginRepository = PlatformLoginRepositoryImpl(loginService)

    private val pushRepository = PushRepository(preferenceRepositories.pushPreference)

    private val adConfig = AdConfig()

    /** The app's ad request settings. */
    fun adConfig(): AdConfig = adConfig

    /** Sends user-action logs (built with `UserActionLogBuilder(registry)`). */
    fun getUserActionLogger(): UserActionLogger = UserActionLogger

    /** The options of the stream lists' adapters (the lists here set none). */
    fun getStreamAdapterConfig(): BaseItemAdapter.Options = BaseItemAdapter.Options()

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: DomainRegistry? = null

        /** Makes the registry for the app (the Application calls this once, in onCreate). */
        @JvmStatic
        @JvmOverloads
        fun init(context: Context, loginConfig: LoginRepository.LoginConfig = LoginRepository.LoginConfig()): DomainRegistry =
            DomainRegistry(context, loginConfig).also { instance = it }

        @JvmStatic
        fun getInstance(): DomainRegistry =
            instance ?: throw IllegalStateException("DomainRegistry.init(context) has not been called")

        @JvmStatic
        fun ensureInstance(): DomainRegistry = getInstance()

        private val notificationIds = java.util.concurrent.atomic.AtomicInteger((System.currentTimeMillis() / 1000 % 1_000_000).toInt())

        /** A new id for each received push: its notification and its dialog share it. */
        @JvmStatic
        fun nextNotificationId(): Int = notificationIds.incrementAndGet()

        /** The device's push registration (token, registration server). */
        @JvmStatic
        fun getPushRepository(): PushRepository = getInstance().pushRepository
    }
}
