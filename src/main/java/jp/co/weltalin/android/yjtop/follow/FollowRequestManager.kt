package jp.co.weltalin.android.yjtop.follow

import android.content.Context
import android.webkit.WebSettings
import io.reactivex.disposables.Disposable
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FollowState
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus

/**
 * Follows or unfollows a theme (v1/follow/entity with the browser's user agent) and keeps each
 * theme's request state, so a caller can drop a second change while one is loading. Results come
 * on the main thread.
 */
class FollowRequestManager private constructor(private val userAgent: String) {

    interface RequestListener {
        fun onStart() {}

        fun onComplete() {}

        fun onSuccess(followStatus: FollowStatus)

        fun onError(e: Throwable)
    }

    private val states = HashMap<String, FollowRequestState>()

    fun getRequestState(themeId: String): FollowRequestState =
        synchronized(states) { states[themeId] ?: FollowRequestState.NOT_REQUEST }

    private fun setState(themeId: String, state: FollowRequestState) {
        synchronized(states) { states[themeId] = state }
    }

    fun request(themeId: String, isFollow: Boolean, listener: RequestListener): Disposable {
        val apiRepository = DomainRegistry.getInstance().apiRepository
        // An unfollow answers nothing: its result is the theme no longer followed.
        val request = if (isFollow) {
            apiRepository.follow(themeId, userAgent)
        } else {
            apiRepository.removeFollow(themeId, userAgent).toSingleDefault(FollowStatus(themeId, 0, FollowState.NOT_FOLLOW))
        }
        return request
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnSubscribe {
                setState(themeId, FollowRequestState.LOADING)
                listener.onStart()
            }
            .subscribe({ status ->
                setState(themeId, FollowRequestState.END)
                listener.onSuccess(status)
                listener.onComplete()
            }, { e ->
                setState(themeId, FollowRequestState.END)
                listener.onError(e)
                listener.onComplete()
            })
    }

    companion object {
        private var instance: FollowRequestManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FollowRequestManager =
            instance ?: FollowRequestManager(WebSettings.getDefaultUserAgent(context.applicationContext)).also { instance = it }
    }
}
