/*
 * Gives the appeal screen its login service and migration info repository through an interface, so
 * another implementation can be handed in. The default takes the login service from the domain
 * registry and builds the repository itself.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkMigrationInfoRepository

/** What BookmarkPhase3AppealFragment is made of; a test may hand in another. */
interface AppealDependencies {
    fun getAuthManager(): LoginService

    fun getMigrationInfoRepository(context: Context): BookmarkMigrationInfoRepository
}

class DefaultAppealDependencies : AppealDependencies {
    override fun getAuthManager() = DomainRegistry.ensureInstance().loginService

    /**
     * The context is not used, and each call returns a new repository.
     */
    override fun getMigrationInfoRepository(context: Context) = BookmarkMigrationInfoRepository()
}
