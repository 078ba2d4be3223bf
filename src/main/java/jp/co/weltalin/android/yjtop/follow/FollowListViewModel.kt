/*
 * Drives a paged list of followed themes and the follow and unfollow toggles on its rows. The
 * screen calls load once per page, which awaits the repository call on the injected dispatcher and
 * folds the result or failure into one FollowListState. updateFollowState gates on login and on
 * any request already pending for the same theme before handing the change to
 * FollowRequestRetriever, whose callbacks patch a single entry or report an error. Persistent
 * screen data goes out through state, while one-off actions such as navigation go out through
 * events.
 */
package jp.co.weltalin.android.yjtop.follow

import jp.co.weltalin.android.yjtop.application.follow.FollowRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.FollowStreamPreferenceRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await

class FollowListViewModel(
    private val dispatcher: CoroutineDispatcher,
    private val followService: FollowRepository,
    private val loginService: LoginService,
    private val followStreamPreferenceRepository: FollowStreamPreferenceRepository,
    private val requestRetriever: FollowRequestRetriever,
) : ViewModel() {

    /**
     * load and the success callback of updateFollowState write this. Observers read it through the
     * read-only state view.
     */
    val mutableState = MutableStateFlow(FollowListState())
    val state: StateFlow<FollowListState> = mutableState.asStateFlow()

    /**
     * With no replay and no buffer, emit suspends until every current collector has the event. An
     * event emitted while nothing collects is dropped.
     */
    val mutableEvents = MutableSharedFlow<FollowListEvent>()
    val events: SharedFlow<FollowListEvent> = mutableEvents.asSharedFlow()

    /**
     * A cold flow: the Rx call starts only when load collects it, and the await runs on the
     * injected dispatcher.
     */
    private fun getAuthFollowList(page: Int, userAgent: String) = flow {
        val sFollowThemeList = followService.getAuthFollowList(page, userAgent).await()
        emit(sFollowThemeList)
    }.flowOn(dispatcher)

    /**
     * catch handles only failures from the upstream fetch, not exceptions thrown inside collect.
     */
    fun load(page: Int, userAgent: String, isConnected: Boolean) {
        viewModelScope.launch {
            getAuthFollowList(page, userAgent)
                .catch {
                    // A failed later page keeps the entries already shown and only stops further
                    // paging.
                    if (page > 1) {
                        mutableState.update {
                            it.copy(
                                hasNextPage = false,
                                // 特にエラーにしない
                            )
                        }
                    } else if (!isConnected) {
                        // A failure on the first page replaces the whole state, so the error type
                        // is the only thing the screen shows.
                        mutableState.update {
                            FollowListState(
                                hasNextPage = false,
                                errorType = ErrorType.OFFLINE,
                            )
                        }
                    } else {
                        mutableState.update {
                            FollowListState(
                                hasNextPage = false,
                                errorType = ErrorType.NOT_FOUND,
                            )
                        }
                    }
                }.collect {
                    // New themes are appended to the accumulated list. For example, 3 entries plus
                    // 2 from page 2 give 5 entries with page set to 3.
                    if (it.themeList.isNotEmpty()) {
                        mutableState.update { state ->
                            FollowListState(entryList = state.entryList + it.themeList, page = page + 1, hasNextPage = it.hasNextPage(), errorType = ErrorType.NOT_ERROR)
                        }
                        // The event carries the ids of every accumulated entry, not only the new
                        // ones.
                        mutableEvents.emit(FollowListEvent.ThemeSelectedEvent(state.value.entryList.map { theme -> theme.id }))
                    } else {
                        // The new state is built from the constructor, not copied, so every field
                        // except these takes its default value.
                        mutableState.update {
                            FollowListState(hasNextPage = false, isEmpty = true, errorType = ErrorType.NOT_ERROR)
                        }
                    }
                }
        }
    }

    fun updateFollowState(
        isFollow: Boolean,
        themeId: String,
        position: Int,
        navigateErrorDialog: (title: String?, message: String) -> Unit
    ) {
        // 未ログイン時はログイン画面へ遷移するイベントを送る
        if (!loginService.isLoggedIn) {
            viewModelScope.launch {
                mutableEvents.emit(FollowListEvent.NavigateToLoginEvent)
            }
            return
        }

        // 同じテーマに対してフォロー状態変更リクエストを重複しないようにするチェック
        if (requestRetriever.getRequestState(themeId) == FollowRequestState.LOADING) {
            return
        }

        // This ErrorDialogEvent is emitted before the request starts, on every call that passes
        // the two checks above.
        viewModelScope.launch {
            mutableEvents.emit(FollowListEvent.ErrorDialogEvent(isFollow, position, themeId))
        }
        requestRetriever.request(
            themeId,
            isFollow,
            object : FollowRequestRetriever.FollowThemeCallback {
                // Nothing is done on completion. State changes come only from onSuccess and
                // onError.
                override fun onComplete() {}

                // The list is copied, and each entry whose id matches the returned status is
                // rebuilt with the new followState and its other fields unchanged. If no id
                // matches, the list is written back as it was.
                override fun onSuccess(followStatus: FollowStatus) {
                    // 変更されたアイテムのみStateFlowを更新
                    val newList = state.value.entryList.toMutableList()
                    newList.forEachIndexed { index, followTheme ->
                        if (followTheme.id == followStatus.id) {
                            newList[index] = FollowTheme(
                                followTheme.id,
                                followTheme.name,
                                followTheme.imageUrl,
                                followTheme.updateTime,
                                followStatus.followState,
                                followTheme.followUserNum,
                                followTheme.searchThemeDetailUrl,
                            )
                        }
                    }
                    mutableState.update {
                        it.copy(entryList = newList)
                    }
                    // The flag is set after every successful change, whether it was a follow or an
                    // unfollow.
                    followStreamPreferenceRepository.setFollowStreamRefreshNeeded(true)
                }

                override fun onError(e: Throwable) {
                    // Only a failed follow caused by IllegalFollowChangeException gets a title.
                    // Other failures pass a null title and a generic message for the failed
                    // action.
                    val (title, message) = if (isFollow) {
                        if (e is IllegalFollowChangeException) {
                            "フォローできません" to "フォローできるテーマ数の上限を超えています" + "\n" + "フォロー中のテーマを解除してから再度お試しください"
                        } else {
                            null to "通信環境やサーバー障害などにより、フォローできませんでした" + "\n" + "時間をおいて再度お試しください"
                        }
                    } else {
                        null to "通信環境やサーバー障害などにより、フォロー解除できませんでした" + "\n" + "時間をおいて再度お試しください"
                    }
                    navigateErrorDialog(title, message)
                }
            },
        )
    }

    /**
     * Holds the same dependencies as the view model so that ViewModelProvider can build it with
     * arguments.
     */
    class ViewModelFactory(
        private val dispatcher: CoroutineDispatcher,
        private val followService: FollowRepository,
        private val loginService: LoginService,
        private val followStreamPreferenceRepository: FollowStreamPreferenceRepository,
        private val requestRetriever: FollowRequestRetriever,
    ) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked because create returns a FollowListViewModel whatever modelClass
         * is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FollowListViewModel(
                dispatcher,
                followService,
                loginService,
                followStreamPreferenceRepository,
                requestRetriever,
            ) as T
        }
    }
}
