/*
 * Sends follow or unfollow requests for one entity through FollowStockService and reports the
 * results to registered callbacks. Each request runs on the io scheduler and delivers its result
 * on the main thread. The state goes to LOADING when a request is subscribed and to END when it
 * completes or fails. Error bodies with status 4001 become MaxSubscribedException before callbacks
 * see them. Callbacks should be added before a request starts so that they also receive onLoading.
 */
package jp.co.weltalin.android.yjtop.follow

import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.stream.FollowStockService
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi.HttpException
import jp.co.weltalin.android.yjtop.network.api.json.FollowStockFollowErrorJson
import jp.co.weltalin.android.yjtop.network.api.json.MaxSubscribedException
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class FollowStockFollowRequester(
    private val entityId: String,
    private val followStockService: FollowStockService = FollowStockService(DomainRegistry.ensureInstance()),
    private val callBacks: MutableList<FollowStockFollowRequestCallBack> = ArrayList()
) {

    /**
     * フォローリクエストの状態
     */
    var state: FollowRequestState = FollowRequestState.BEGIN
        private set

    fun addCallBack(followStockFollowRequestCallBack: FollowStockFollowRequestCallBack) {
        // Locks on the same list that the dispatch methods iterate, so an add cannot change the
        // list while a dispatch is looping over it.
        synchronized(callBacks) {
            callBacks.add(followStockFollowRequestCallBack)
        }
    }

    fun followRequest(): Disposable {
        return followStockService
            .followEntity(entityId)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnSubscribe {
                // Runs when the request is subscribed, so every callback gets onLoading before
                // onSuccess or onError.
                state = FollowRequestState.LOADING
                dispatchLoading()
            }
            .onErrorResumeNext(this::errorHandler)
            .subscribeWith(object : DisposableCompletableObserver() {

                override fun onComplete() {
                    state = FollowRequestState.END
                    dispatchFollowChanged(true)
                }

                override fun onError(e: Throwable) {
                    state = FollowRequestState.END
                    dispatchError(e)
                }
            })
    }

    /**
     * Uses the same flow as followRequest, but reports false to onSuccess when it completes.
     */
    fun unFollowRequest(): Disposable {
        return followStockService
            .unfollowEntity(entityId)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnSubscribe {
                state = FollowRequestState.LOADING
                dispatchLoading()
            }
            .onErrorResumeNext(this::errorHandler)
            .subscribeWith(object : DisposableCompletableObserver() {

                override fun onComplete() {
                    state = FollowRequestState.END
                    dispatchFollowChanged(false)
                }

                override fun onError(e: Throwable) {
                    state = FollowRequestState.END
                    dispatchError(e)
                }
            })
    }

    private fun errorHandler(throwable: Throwable): Completable {
        if (throwable is HttpException) {
            // Only HTTP errors that have a body are parsed. Any other throwable goes straight to
            // the final return.
            throwable.errorBody?.let { responseBody ->
                ObjectMapper().readValue(responseBody,
                    FollowStockFollowErrorJson::class.java).error?.let {
                    // For example, a body whose error status is 4001 gives MaxSubscribedException
                    // with the original message and cause. Any other status falls through and the
                    // original error is rethrown.
                    if (it.status == 4001) {
                        return Completable.error(MaxSubscribedException(throwable.message, throwable.cause))
                    }
                }
            }
        }
        return Completable.error(throwable)
    }

    private fun dispatchFollowChanged(isFollow: Boolean) {
        synchronized(callBacks) {
            // isFollow is true after followRequest and false after unFollowRequest.
            callBacks.forEach { callBack -> callBack.onSuccess(isFollow) }
        }
    }

    private fun dispatchError(throwable: Throwable) {
        synchronized(callBacks) {
            callBacks.forEach { callBack -> callBack.onError(throwable) }
        }
    }

    private fun dispatchLoading() {
        synchronized(callBacks) {
            callBacks.forEach { callBack -> callBack.onLoading() }
        }
    }

    companion object
}
