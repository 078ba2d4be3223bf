/*
 * Performs follow, unfollow and related-entity lookups on a coroutine dispatcher (IO by default),
 * awaiting the API's Single calls. Each public method checks login first. A logged-out user gets
 * NotLoggedIn for follow actions, and a lookup returns related entities without a follow-status
 * check. A successful follow or unfollow marks the follow stream as needing a refresh. Failures
 * are never rethrown: they become a FollowResult or an empty entity set.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.FollowCheckStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntities
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/**
 * フォローに関するリポジトリ
 */
class FollowRelatedRepository(
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    domainRegistry: DomainRegistry = DomainRegistry.getInstance()
) {

    /**
     * These three are read from the registry once, at construction.
     */
    private val loginService = domainRegistry.loginService
    private val apiRepository = domainRegistry.apiRepository
    private val preferenceRepositories = domainRegistry.preferenceRepositories

    private fun checkFollowStatus(entityIds: List<String>): Single<FollowCheckStatus> {
        // All ids go in one request as a list under the "entity_id" key.
        return apiRepository.getFollowCheckStatus(mapOf("entity_id" to entityIds))
    }

    private fun fetchRelatedEntities(contentId: String, bucketId: String?): Single<FollowRelatedEntities> {
        return apiRepository.getFollowRelatedEntities(contentId, bucketId)
    }

    private suspend fun prepareRefreshFollowTab() = withContext(coroutineDispatcher) {
        preferenceRepositories.followStream().setFollowStreamRefreshNeeded(true)
    }

    /**
     * The result depends on followNum: 1 gives Following and 0 gives NotFollowing.
     * IllegalFollowChangeException maps to FollowConflict, and any other throwable, including one
     * from the refresh flag, maps to FollowError.
     */
    suspend fun dispatchFollow(entityId: String, userAgent: String): FollowResult = withContext(coroutineDispatcher) {
        if (!loginService.isLoggedIn) {
            return@withContext FollowResult.NotLoggedIn
        }

        try {
            val status = apiRepository.follow(entityId, userAgent).await()
            prepareRefreshFollowTab()
            return@withContext if (status.followNum > 0) FollowResult.Following else FollowResult.NotFollowing
        } catch (e: Throwable) {
            return@withContext if (e is IllegalFollowChangeException) FollowResult.FollowConflict else FollowResult.FollowError
        }
    }

    suspend fun dispatchRemoveFollow(entityId: String, userAgent: String): FollowResult = withContext(coroutineDispatcher) {
        if (!loginService.isLoggedIn) {
            return@withContext FollowResult.NotLoggedIn
        }

        try {
            // Only completion matters here, so the response value is ignored.
            apiRepository.removeFollow(entityId, userAgent).await()
            prepareRefreshFollowTab()
            return@withContext FollowResult.RemoveSuccess
        } catch (e: Throwable) {
            return@withContext FollowResult.RemoveError
        }
    }

    suspend fun fetchFollowRelatedItems(contentId: String, bucketId: String?) = withContext(coroutineDispatcher) {
        // 未ログインなら関連記事のみ取得
        if (!loginService.isLoggedIn) {
            // When logged out, entities are returned as the API sent them, with no validModule
            // check and isFollow left untouched.
            return@withContext try {
                fetchRelatedEntities(contentId, bucketId).await()
            } catch (e: Throwable) {
                FollowRelatedEntities.createEmpty()
            }
        }

        val followItems = try {
            fetchRelatedEntities(contentId, bucketId).await()
        } catch (e: Throwable) {
            return@withContext FollowRelatedEntities.createEmpty()
        }

        // An invalid module returns an empty result without making the follow-status call.
        if (!followItems.validModule()) {
            return@withContext FollowRelatedEntities.createEmpty()
        }

        // followMap is the list of ids the status check reports as followed. If that call fails,
        // the whole result becomes empty rather than unflagged.
        val followMap = try {
            checkFollowStatus(followItems.entity.map { it.entityId }).await().entity
                .filter { it.isFollow }
                .map { it.entityId }
        } catch (e: Throwable) {
            return@withContext FollowRelatedEntities.createEmpty()
        }

        // Every entity's isFollow is overwritten. For example, with entities A, B and C and only A
        // reported as followed, A becomes true and B and C become false, even if they were true
        // before.
        return@withContext followItems.copy(
            entity = followItems.entity.map { followRelatedEntity ->
                followRelatedEntity.copy(isFollow = followRelatedEntity.entityId in followMap)
            }
        )
    }

    /**
     * dispatchFollow returns NotLoggedIn, Following, NotFollowing, FollowConflict or FollowError.
     * dispatchRemoveFollow returns NotLoggedIn, RemoveSuccess or RemoveError.
     */
    sealed interface FollowResult {
        object NotLoggedIn : FollowResult
        object Following : FollowResult
        object NotFollowing : FollowResult
        object FollowError : FollowResult
        object RemoveSuccess : FollowResult
        object RemoveError : FollowResult
        object FollowConflict : FollowResult
    }
}
