package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.content.Context
import androidx.core.app.NotificationCompat
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkMigrationService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.flag.BookmarkMigrationInfo

/** What BookmarkSaveToYidService is made of; a test may hand in another. */
interface BookmarkModule {

    fun bookmarkMigrationInfoRepository(context: Context): BookmarkMigrationInfoRepository

    fun bookmarkMigrationService(context: Context, domainRegistry: DomainRegistry): BookmarkMigrationService

    fun notificationBuilder(context: Context, channelId: String): NotificationCompat.Builder
}

/** The phase of the migration campaign; no server answer of the tree carries it, so its defaults. */
class BookmarkMigrationInfoRepository {
    fun get(): Single<BookmarkMigrationInfo> = Single.just(BookmarkMigrationInfo())
}

class DefaultBookmarkModule : BookmarkModule {

    override fun bookmarkMigrationInfoRepository(context: Context) = BookmarkMigrationInfoRepository()

    override fun bookmarkMigrationService(context: Context, domainRegistry: DomainRegistry) =
        BookmarkMigrationService(context, domainRegistry)

    override fun notificationBuilder(context: Context, channelId: String) = NotificationCompat.Builder(context, channelId)
}
