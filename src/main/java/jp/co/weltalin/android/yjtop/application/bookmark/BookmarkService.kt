package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Completable
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** The browser settings' bookmark sync: the device's bookmarks are saved to the signed-in account. */
class BookmarkService(private val registry: DomainRegistry) {

    /** Keeps the save's status as the save-to-account service does; fails when the save did not end synced. */
    fun uploadBookmarks(): Completable {
        val migration = BookmarkMigrationService(registry.appContext, registry)
        return migration.startSync(registry.loginService.getYid2())
            .ignoreElement()
            .andThen(migration.runAllMigrations())
            .andThen(migration.getMigrationStatus())
            .onErrorResumeNext { _: Throwable -> migration.setSyncError() }
            .flatMap { migration.saveSyncStatus(it) }
            .flatMapCompletable { if (it.isSynced()) Completable.complete() else Completable.error(IllegalStateException("bookmarks not saved: $it")) }
    }
}
