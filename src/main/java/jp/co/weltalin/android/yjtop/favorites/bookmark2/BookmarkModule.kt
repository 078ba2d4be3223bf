/*
 * Supplies the objects that the bookmark save, need-recovery check, recovery-status check and
 * recovery-upload code build on, with one interface per user and a default implementation of each.
 * Most defaults construct a fresh object on every call or read it from
 * DomainRegistry.ensureInstance(). Tests swap a module to hand in their own objects. The upload
 * module extends the recovery module, so its default inherits all the recovery defaults and adds
 * only the BcookieLoader.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.content.Context
import androidx.core.app.NotificationCompat
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkMigrationService
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkRecoveryChecker
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkRecoveryService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.flag.BookmarkMigrationInfo
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository

/** What BookmarkSaveToYidService is made of; a test may hand in another. */
interface BookmarkModule {

    fun bookmarkMigrationInfoRepository(context: Context): BookmarkMigrationInfoRepository

    fun bookmarkMigrationService(context: Context, domainRegistry: DomainRegistry): BookmarkMigrationService

    fun notificationBuilder(context: Context, channelId: String): NotificationCompat.Builder
}

/** The phase of the migration campaign; no server answer of the tree carries it, so its defaults. */
class BookmarkMigrationInfoRepository {
    /**
     * A new instance on each call, so no two callers share one copy.
     */
    fun get(): Single<BookmarkMigrationInfo> = Single.just(BookmarkMigrationInfo())
}

class DefaultBookmarkModule : BookmarkModule {

    /**
     * This default does not use the context; other implementations receive it.
     */
    override fun bookmarkMigrationInfoRepository(context: Context) = BookmarkMigrationInfoRepository()

    override fun bookmarkMigrationService(context: Context, domainRegistry: DomainRegistry) =
        BookmarkMigrationService(context, domainRegistry)

    /**
     * A new builder on each call, so each notification starts empty on the given channel.
     */
    override fun notificationBuilder(context: Context, channelId: String) = NotificationCompat.Builder(context, channelId)
}

/** What BookmarkNeedRecoveryCheckService is made of; a test may hand in another. */
interface BookmarkNeedRecoveryModule {
    fun needRecoveryService(): BookmarkRecoveryService
}

class DefaultBookmarkNeedRecoveryModule : BookmarkNeedRecoveryModule {
    /**
     * A new service on each call.
     */
    override fun needRecoveryService() = BookmarkRecoveryService()
}

/** What BookmarkRecoveryStatusCheckService is made of; a test may hand in another. */
interface BookmarkRecoveryModule {
    fun bookmarkRecoveryService(): BookmarkRecoveryService

    fun notificationBuilder(context: Context, channelId: String): NotificationCompat.Builder

    fun syncPreference(): BookmarkPreferenceRepository

    fun recoveryPreference(): BookmarkRecoveryChecker
}

/**
 * Open so that the upload module's default can inherit these recovery defaults.
 */
open class DefaultBookmarkRecoveryModule : BookmarkRecoveryModule {
    /**
     * A getter rather than a stored value: each use calls ensureInstance() again instead of
     * holding the registry from construction.
     */
    private val domainRegistry get() = DomainRegistry.ensureInstance()

    override fun bookmarkRecoveryService() = BookmarkRecoveryService()

    override fun notificationBuilder(context: Context, channelId: String) = NotificationCompat.Builder(context, channelId)

    override fun syncPreference() = domainRegistry.preferenceRepositories.bookmark()

    /**
     * Builds a new checker on each call from the registry's login service and what
     * syncPreference() returns.
     */
    override fun recoveryPreference() = BookmarkRecoveryChecker(domainRegistry.loginService, syncPreference())
}

/** What BookmarkRecoveryUploadActivity is made of; a test may hand in another. */
interface BookmarkUploadModule : BookmarkRecoveryModule {
    fun bcookieProvider(context: Context): BcookieLoader
}

class DefaultBookmarkUploadModule : DefaultBookmarkRecoveryModule(), BookmarkUploadModule {
    /**
     * Reads the registry directly; the context is not used by this default.
     */
    override fun bcookieProvider(context: Context) = BcookieLoader(DomainRegistry.ensureInstance())
}
