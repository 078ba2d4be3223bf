/*
 * Loads the entities related to a piece of content and runs a follow button for each one.
 * loadFollowStockItem fetches the entities, and applyRelatedEntities turns each into a
 * FollowLinkSection whose header holds the shared click lambdas. Clicks run those lambdas. They
 * send one-shot events on the shared flow and rewrite a header's buttonState through
 * emitButtonState, which finds the header by entityId. The UI observes a single StateFlow, and
 * every change builds a new state by copy rather than changing headers in place.
 */
package jp.co.weltalin.android.yjtop.follow.linklist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntities
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntity
import jp.co.weltalin.android.yjtop.domain.repository.FollowRelatedRepository.FollowResult
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowLogger
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class FollowLinkListViewModel(
    private val domainRegistry: DomainRegistry
) : ViewModel() {

    // state
    private val mutableState = MutableStateFlow(ListUiState.empty())
    val state: StateFlow<ListUiState> = mutableState.asStateFlow()

    // events
    val mutableEvents: MutableSharedFlow<FollowLinkListEvent> = MutableSharedFlow()
    /**
     * With no replay or buffer, emit suspends until every current collector has taken the event,
     * and events sent while nothing collects are dropped.
     */
    val events: SharedFlow<FollowLinkListEvent> = mutableEvents.asSharedFlow()

    private val followRelatedRepository = domainRegistry.followRelatedRepository

    /**
     * Both events go out in order from one coroutine, so collectors see OpenLinkEvent before
     * LinkViewEvent; the position argument is ignored.
     */
    private val doOnHeaderTitleClickByLinkList: (FollowLinkItem, Int) -> Unit =
        { headerUiState: FollowLinkItem, _: Int ->
            viewModelScope.launch {
                mutableEvents.emit(
                    FollowLinkListEvent.OpenLinkEvent(headerUiState.entityId, headerUiState.searchThemeDetailUrl)
                )
                mutableEvents.emit(FollowLinkListEvent.LinkViewEvent(headerUiState))
            }
        }

    private val doOnFollowButtonClick: (
        FollowLinkItem, Int, String
    ) -> Unit =
        { headerUiState: FollowLinkItem, _: Int, userAgent: String ->

            viewModelScope.launch {

                // This coroutine only marks the clicked header as Processing. The second coroutine
                // below branches on the header captured at click time, not on this update.
                if (headerUiState.buttonState !is FollowButtonState.Processing) {
                    emitButtonState(headerUiState, FollowButtonState.Processing)
                }
            }

            viewModelScope.launch {

                // A NotFollowing header sends a follow request and a Following header sends a
                // remove request. The click event is sent before the repository call, so it is
                // logged even if the request fails; a header already in Processing does nothing
                // more.
                val result = when (headerUiState.buttonState) {
                    is FollowButtonState.NotFollowing -> {
                        mutableEvents.emit(FollowLinkListEvent.LinkClickEvent(headerUiState))
                        followRelatedRepository.dispatchFollow(headerUiState.entityId, userAgent)
                    }
                    is FollowButtonState.Following -> {
                        mutableEvents.emit(FollowLinkListEvent.LinkSecondaryClickEvent(headerUiState))
                        followRelatedRepository.dispatchRemoveFollow(headerUiState.entityId, userAgent)
                    }
                    is FollowButtonState.Processing -> return@launch
                }

                // For FollowError, RemoveError and FollowConflict, the captured pre-click
                // buttonState is emitted again, which replaces Processing with the state from
                // before the click.
                when (result) {
                    is FollowResult.Following -> {
                        emitButtonState(headerUiState, FollowButtonState.Following)
                    }
                    is FollowResult.NotFollowing -> {
                        emitButtonState(headerUiState, FollowButtonState.Following)
                        mutableEvents.emit(FollowLinkListEvent.ThemeDetailEvent)
                    }
                    is FollowResult.FollowError -> {
                        mutableEvents.emit(FollowLinkListEvent.ShowMessageEvent(R.string.follow_following_error_text))
                        emitButtonState(headerUiState, headerUiState.buttonState)
                    }
                    is FollowResult.RemoveSuccess -> {
                        emitButtonState(headerUiState, FollowButtonState.NotFollowing)
                    }
                    is FollowResult.RemoveError -> {
                        mutableEvents.emit(FollowLinkListEvent.ShowMessageEvent(R.string.follow_remove_following_error_text))
                        emitButtonState(headerUiState, headerUiState.buttonState)
                    }
                    is FollowResult.FollowConflict -> {
                        mutableEvents.emit(FollowLinkListEvent.ShowErrorEvent)
                        emitButtonState(headerUiState, headerUiState.buttonState)
                    }
                    is FollowResult.NotLoggedIn -> {
                        // Only an event carrying the entityId is sent here. A follow after login
                        // goes through the listener from onLoginListener.
                        mutableEvents.emit(FollowLinkListEvent.UserActionEvent(headerUiState.entityId))
                    }
                }
            }
        }

    /**
     * Replaces the whole item list, so button states set by earlier clicks are lost on reload.
     */
    private fun applyRelatedEntities(
        relatedEntities: FollowRelatedEntities,
        sec: String,
        topicsId: String,
        shcid: String
    ) {

        // index is the entity's position in the response, for example 2 for the third entity, and
        // createLinkLog receives it with sec and that entity's tracking map.
        val sections = relatedEntities.entity.mapIndexed { index, entity ->
            val header = FollowLinkItem(
                entityId = entity.entityId,
                name = entity.name,
                followers = entity.followers(),
                imageUrl = entity.image.url,
                searchThemeDetailUrl = entity.searchThemeDetailUrl,
                linkLog = FollowLogger.createLinkLog(
                    sec,
                    index,
                    createTrackingParams(entity)
                ),
                buttonState = if (entity.isFollow) {
                    FollowButtonState.Following
                } else {
                    FollowButtonState.NotFollowing
                },
                onHeaderTitleClick = doOnHeaderTitleClickByLinkList,
                onTitleClick = { _, _ -> },
                onFollowButtonClick = doOnFollowButtonClick,
            )
            // Each section carries only its header, with an empty child list.
            FollowLinkSection(header, emptyList())
        }

        // update keeps every other field of the state and sets items and trackingParams from one
        // atomic copy.
        mutableState.update { state ->
            state.copy(
                items = sections,
                trackingParams = ListUiState.TrackingParams(
                    relatedEntities.fsbucket,
                    relatedEntities.fspinfo,
                    topicsId,
                    shcid,
                )
            )
        }
    }

    /**
     * Copies the given header with the new button state and swaps it into every section whose
     * header has the same entityId. All other header fields come from the passed-in item.
     */
    private suspend fun emitButtonState(
        targetHeaderUiState: FollowLinkItem,
        newButtonUiState: FollowButtonState
    ) {
        val updatedHeader = targetHeaderUiState.copy(buttonState = newButtonUiState)
        // This reads state.value outside any atomic update, so an update landing between this read
        // and the emit below would be overwritten.
        val updatedSections = state.value.items.map { section ->
            section.copy(
                header = if (section.header.entityId == updatedHeader.entityId) {
                    updatedHeader
                } else {
                    section.header
                }
            )
        }
        val newState = state.value.copy(items = updatedSections)
        // Setting a StateFlow to a value equal to its current one sends nothing to collectors.
        mutableState.emit(newState)
    }

    /**
     * status records whether the entity was followed when it was loaded, "flw" or "nonflw", and
     * does not change after later clicks.
     */
    private fun createTrackingParams(entity: FollowRelatedEntity): Map<String, String> {
        return mapOf(
            "tm_id" to entity.entityId,
            "status" to if (entity.isFollow) "flw" else "nonflw",
            "fsbucket" to entity.fsbucket,
            "fsopti" to entity.fsopti,
            "fsretrtp" to entity.fsretrtp,
            "fsranktp" to entity.fsranktp,
            "fsinfo" to entity.fsinfo
        )
    }

    /**
     * associate keeps the last pair when two headers are equal as keys, so each distinct header
     * maps to a one-element list holding its own link log.
     */
    fun getLinksByHeader(): Map<FollowLinkItem, List<LinkLog>> =
        state.value.items.associate {
            it.header to listOf(it.header.linkLog)
        }

    fun loadFollowStockItem(contentId: String, topicsId: String, sec: String, bucketId: String?) {
        viewModelScope.launch {
            val relatedEntities =
                followRelatedRepository.fetchFollowRelatedItems(contentId, bucketId)
            // contentId is passed twice, once as the content to fetch and once as the shcid
            // tracking value.
            applyRelatedEntities(relatedEntities, sec, topicsId, contentId)
        }
    }

    /**
     * On login success, this follows entityId, tells the login service that the login changed, and
     * then sends ErrorDismissEvent. The follow result is not inspected and no button state is
     * changed here.
     */
    fun onLoginListener(entityId: String, userAgent: String): LoginListener =
        object : LoginListener() {
            override fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {
                viewModelScope.launch {
                    followRelatedRepository.dispatchFollow(entityId, userAgent)
                    domainRegistry.loginService.notifyLoginUpdate()
                    mutableEvents.emit(FollowLinkListEvent.ErrorDismissEvent)
                }
            }
        }

    fun clearState() {
        // Only hasLinks is reset; items and trackingParams stay as they were.
        mutableState.update { it.copy(hasLinks = false) }
    }

    fun updateEmptyState() {
        // hasLinks becomes true exactly when at least one section is loaded.
        mutableState.update { it.copy(hasLinks = state.value.items.isNotEmpty()) }
    }

    /**
     * modelClass is ignored and this view model is always built, so the unchecked cast holds only
     * when this class is requested.
     */
    class ViewModelFactory(private val domainRegistry: DomainRegistry) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FollowLinkListViewModel(domainRegistry) as T
        }
    }
}
