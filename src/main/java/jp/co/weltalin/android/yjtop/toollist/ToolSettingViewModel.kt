/*
 * Holds the state of a tool-selection screen. It loads the tool list contents, keeps the user's
 * working selection in saved state, and derives the sorted list, the preview, the counts, the
 * finish-menu flag and the confirm-dialog state from them. requestToolListContents fills
 * _contentsState and, if nothing was restored, seeds savedSelectableTools from the contents'
 * selected ids. User actions write a new list into savedSelectableTools or a pair into moveEvent,
 * and MediatorLiveData chains recompute the derived values. registerTools sends the selected ids
 * to the service on an IO thread and reports Saving, Succeeded or Failed through
 * registrationState.
 */
package jp.co.weltalin.android.yjtop.toollist

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.savedstate.SavedStateRegistryOwner
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsService
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.application.ymobile.YmobileService
import jp.co.weltalin.android.yjtop.common.SingleLiveEvent
import jp.co.weltalin.android.yjtop.common.mapNotNull
import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import android.os.Build
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.lifetool.TelephonyUtil
import jp.co.weltalin.android.yjtop.toollist.model.SelectableTool

/**
 * The SavedStateHandle carries the selection across recreation; instances come from
 * ViewModelFactory, which passes the handle in.
 */
class ToolSettingViewModel(
        savedStateHandle: SavedStateHandle,
        private val toolListService: ToolListService,
        private val ymobileService: YmobileService,
        private val telephonyUtilWrapper: TelephonyUtil,
        private val personalContentsService: PersonalContentsService
) : ViewModel() {

    companion object {
        /**
         * Labels used while the selection differs from the loaded one and has at least four tools.
         */
        private val normalLabels = ToolSettingLabels(
                2131887338,
                2131887337,
                2131887336,
                2131887333,
                0
        )

        /**
         * Labels used while fewer than four tools are selected; they are also the labels of the
         * initial dialogState.
         */
        private val disabledLabels = ToolSettingLabels(
                2131887332,
                2131887331,
                2131887334,
                2131887335,
                1
        )

        /**
         * A null on either side means contents or selection are not known yet, which counts as no
         * change. List equality is order-sensitive, so the same ids in a new order also count as a
         * change.
         */
        private fun hasChanges(localSelectedToolIds: List<String>?, updatedToolIds: List<String>?): Boolean {
            return localSelectedToolIds != null && updatedToolIds != null && localSelectedToolIds != updatedToolIds
        }

        private fun buildPreviewTools(
                freshToolListContents: ToolListContents?,
                selectedToolIds: List<String>?
        ): List<ToolList> {
            // Nothing to preview until contents are loaded and at least one id is selected.
            if (freshToolListContents == null || selectedToolIds.isNullOrEmpty()) return emptyList()

            val toolList = ToolListContentsReader.getTools(freshToolListContents)

            // Keeps the order of selectedToolIds and drops ids absent from the contents, e.g.
            // ["a","x","b"] with no "x" gives [a, b].
            return selectedToolIds.mapNotNull { id ->
                toolList.firstOrNull { it.id == id }
            }
        }

        private fun buildSortedItemList(
                freshToolListContents: ToolListContents?,
                selectableTools: List<SelectableTool>?
        ): List<ToolListItem> {
            val singleton = listOf<ToolListItem>(ToolListItem.HeaderItem)

            // The header row is always present, even before contents or a selection exist.
            if (freshToolListContents == null || selectableTools.isNullOrEmpty()) return singleton

            val updatedItems = ArrayList<ToolListItem>().apply {
                add(ToolListItem.HeaderItem)
                addAll(buildListItems(freshToolListContents, selectableTools))
            }

            return updatedItems
        }

        private fun buildListItems(
                freshToolListContents: ToolListContents,
                selectableTools: List<SelectableTool>
        ): List<ToolListItem.ToolItem> {
            val toolList = ToolListContentsReader.getTools(freshToolListContents)

            return freshToolListContents.run {
                // selected tools are numbered from 1 in list order, the others get -1
                var i = 1

                // Example: [A selected, B not, C selected] gives A index 1, B index -1 and C index
                // 2; a SelectableTool with no matching tool in the contents is dropped.
                selectableTools.map { selectableTool ->
                    toolList.firstOrNull { it.id == selectableTool.id }
                        ?.let {
                            ToolListItem.ToolItem(
                                    it.copy(
                                            selected = if (selectableTool.isSelected) BasicTool.SelectType.SELECTED else BasicTool.SelectType.NONE,
                                            selectedIndex = if (selectableTool.isSelected) i++ else -1
                                    )
                            )
                        }
                }.filterNotNull()
            }
        }
    }

    private val _contentsState: MutableLiveData<ContentsState> = MutableLiveData()
    /**
     * extractContents returns null for any state other than Loaded, so this LiveData is fed only
     * by loaded contents.
     */
    private val _contents: LiveData<ToolListContents> = _contentsState.mapNotNull { state -> extractContents(state) }

    /**
     * Kept in the SavedStateHandle under this key; it stays null until requestToolListContents
     * seeds it, and action methods return early while it is null.
     */
    private val savedSelectableTools = savedStateHandle.getLiveData<MutableList<SelectableTool>>(
            "SELECTABLE_TOOLS_SAVED_STATE_KEY"
    )

    /**
     * Suppresses an emission equal to the previous list, so assigning an unchanged selection does
     * not rebuild the derived values.
     */
    private val _selectableTools = savedSelectableTools.distinctUntilChanged()
    private val _registrationState = SingleLiveEvent<ExtensionAdapterContract>()
    private val _dialogHeaderEvent = SingleLiveEvent<ToolSettingLabels>()
    private val _closeEvent = SingleLiveEvent<Unit>()
    /**
     * Ids of the selected tools in working-list order; drives the preview, the counts and change
     * detection.
     */
    val selectedToolIds: LiveData<List<String>> = _selectableTools.map { tools ->
        tools.filter { it.isSelected }.map { it.id }
    }

    /**
     * Holds (from, to) positions in sortListItems, where index 0 is the header.
     */
    private val moveEvent = MutableLiveData<Pair<Int, Int>>()

    /**
     * Rebuilt from scratch whenever contents or the selection change, so a reorder made through
     * moveEvent lasts only until the next such change unless resetSelection writes it back.
     */
    val sortListItems: LiveData<List<ToolListItem>> = MediatorLiveData<List<ToolListItem>>().apply {
        addSource(_contents) { newContents -> value = buildSortedItemList(newContents, _selectableTools.value) }
        addSource(_selectableTools) { tools -> value = buildSortedItemList(_contents.value, tools) }
        // A move before the list exists is ignored. Example: [H, a, b, c] with (1, 3) becomes [H,
        // b, c, a]; only a copy is changed, so the earlier list value is left as it was.
        addSource(moveEvent) { swapStore ->
            val sortedItems = value ?: return@addSource

            val from = swapStore.first
            val to = swapStore.second

            val wrapped: MutableList<ToolListItem> = sortedItems.toMutableList().apply {
                add(to, removeAt(from))
            }

            value = wrapped
        }
    }

    /**
     * Recomputed from whichever source changed, reading the other source's current value.
     */
    val previewTools: LiveData<List<ToolList>> = MediatorLiveData<List<ToolList>>().apply {
        addSource(_contents) { newContents -> value = buildPreviewTools(newContents, selectedToolIds.value) }
        addSource(selectedToolIds) { toolIds -> value = buildPreviewTools(_contents.value, toolIds) }
    }
    val maxToolCapacity: LiveData<Int?> = _contents.map {
        it.maxCapacity
    }
    /**
     * True while fewer than four tools are selected.
     */
    val insufficientToolCount: LiveData<Boolean> = selectedToolIds.map { it.size < 4 }

    /** How many tools are still to be chosen to reach the 4 (the preview shows it while they are too few). */
    val unselectedCount: LiveData<Int> = selectedToolIds.map { 4 - it.size }

    /**
     * Compares the ids selected in the loaded contents with the working selection; either source
     * recomputes it.
     */
    private val hasAnyChanges: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(_contents) { newContents ->
            value = hasChanges(ToolListContentsReader.getSelectedToolIds(newContents), selectedToolIds.value)
        }
        addSource(selectedToolIds) { toolIds ->
            value = hasChanges(
                    _contents.value?.let { ToolListContentsReader.getSelectedToolIds(it) },
                    toolIds
            )
        }
    }

    /**
     * Recomputed when insufficientToolCount or hasAnyChanges emits.
     */
    private val _isEnabledFinishMenu: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Both sources must be known: it is true only when insufficientToolCount is false and
        // hasAnyChanges is true; a null on either side gives false.
        addSource(insufficientToolCount) { value = !it && hasAnyChanges.value == true }
        addSource(hasAnyChanges) { value = insufficientToolCount.value == false && it == true }
    }

    /**
     * isVisible follows hasAnyChanges and labels follow insufficientToolCount; each source copies
     * the latest dialogState, so one update keeps the field the other source set.
     */
    private val confirmDialog = MediatorLiveData<ToolSettingDialogState>().apply {
        addSource(hasAnyChanges) { hasChanges -> value = dialogState.copy(isVisible = hasChanges) }
        addSource(insufficientToolCount) { insufficient ->
            value = dialogState.copy(labels = if (insufficient) disabledLabels else normalLabels) }
    }

    /**
     * Stores each confirmDialog emission in dialogState, which onFinishClicked reads without
     * observing anything.
     */
    private val confirmDialogObserver = Observer<ToolSettingDialogState> { dialogState = it }
    private var dialogState: ToolSettingDialogState =
        ToolSettingDialogState(
            labels = disabledLabels
        )

    val registrationState: LiveData<ExtensionAdapterContract> get() = _registrationState

    val dialogHeaderEvent: LiveData<ToolSettingLabels> get() = _dialogHeaderEvent

    val closeEvent: LiveData<Unit> get() = _closeEvent

    val isEnabledFinishMenu: LiveData<Boolean>
        get() = _isEnabledFinishMenu

    val contents: LiveData<ToolListContents>
        get() = _contents

    val contentsState: LiveData<ContentsState>
        get() = _contentsState

    val selectableTools: LiveData<MutableList<SelectableTool>>
        get() = _selectableTools

    private var pendingRequest: Disposable? = null
    private var registerDisposable: Disposable = Disposables.disposed()

    init {
        // A MediatorLiveData observes its sources only while it has an active observer, so this
        // forever-observer keeps dialogState current with no UI attached; onCleared removes it.
        confirmDialog.observeForever(confirmDialogObserver)
    }

    fun isItemSelected(index: Int): Boolean {
        // Out-of-range indexes and an unbuilt list both answer false.
        return sortListItems.value?.getOrNull(index)?.isSelected ?: false
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        // Must be called on the main thread because it uses setValue.
        moveEvent.value = Pair(fromPosition, toPosition)
    }

    fun onFinishClicked() {
        // With pending changes the screen is asked to show the dialog with the current labels
        // instead of closing.
        if (dialogState.isVisible) {
            _dialogHeaderEvent.postValue(dialogState.labels)
            return
        }
        _closeEvent.postValue(Unit)
    }

    fun onCloseRequested() {
        _closeEvent.setValue(Unit)
    }

    fun onDialogResult(requestCode: Int) {
        when (requestCode) {
            // Request code 0 starts registration; other codes are ignored.
            0 -> registerTools()
        }
    }

    fun registerTools() {
        // registerDisposable starts disposed, so the first call passes. While a request runs it is
        // not disposed and repeat calls return, and doFinally disposes it so a later call can run
        // again.
        if (!registerDisposable.isDisposed) return

        // Returns without doing anything if the selection or the contents are not known yet.
        val toBeSelectedTools = selectedToolIds.value ?: return

        _contents.value?.also { currentContents ->

            val toolListOfCurrentContents = ToolListContentsReader.getTools(currentContents)
            val beforeServiceIds = ToolListContentsReader.getServiceIds(currentContents)

            // Maps each selected id to its tool's slk in selection order, skipping ids with no
            // matching tool or a null slk.
            val afterServiceIds = toBeSelectedTools.mapNotNullTo(mutableListOf()) { toolId ->
                toolListOfCurrentContents.firstOrNull { it.id == toolId }?.slk
            }

            // setValue runs before subscribing, so this must be called on the main thread; the
            // results below use postValue because they arrive on the IO scheduler.
            _registrationState.setValue(ExtensionAdapterContract.Saving)
            registerDisposable = toolListService.fetchLifetoolFavorites(toBeSelectedTools)
                    .subscribeOn(AppSchedulers.io())
                    .doFinally { registerDisposable.dispose() }
                    .subscribe(
                            { result ->
                                if (result.isSuccess) {
                                    _registrationState.postValue(
                                            ExtensionAdapterContract.Succeeded(
                                                    beforeServiceIds,
                                                    afterServiceIds
                                            )
                                    )

                                    // After a successful save the service cache is cleared.
                                    toolListService.clearCache()

                                    // The refresh is started with the current kisekae id, or an
                                    // empty one when it is null, and its result and errors are
                                    // ignored.
                                    personalContentsService.refreshPersonalContents(KisekaeSettings.getInstance().kisekaeId.orEmpty()).subscribe({}, {})
                                } else {
                                    _registrationState.postValue(
                                            ExtensionAdapterContract.Failed(
                                                    beforeServiceIds,
                                                    afterServiceIds
                                            )
                                    )
                                }
                            },
                            { _registrationState.postValue(ExtensionAdapterContract.Failed(beforeServiceIds, afterServiceIds)) }
                    )
        }
    }

    fun removeUnselectedTools() {
        // Keeps only the selected entries in their current order; nothing happens while no
        // selection exists.
        savedSelectableTools.value
                ?.filter { it.isSelected }
                ?.let { savedSelectableTools.value = it.toMutableList() }
    }

    fun requestToolListContents() {
        // Set synchronously, so this must be called on the main thread.
        _contentsState.value = ContentsState.Loading

        // If the getYmobile lookup fails, loading continues as if the user is not a Ymobile user;
        // loadTools also receives whether the SIM is ready.
        pendingRequest = ymobileService.getYmobile(Build.MODEL)
                .onErrorReturnItem(Ymobile(false))
                .flatMap { ymobile ->
                    toolListService.loadTools(
                            ymobile.isYmobileUser,
                            telephonyUtilWrapper.isSimReady()
                    )
                }
                .subscribeOn(AppSchedulers.io())
                .subscribe(
                        { contents ->
                            _contentsState.postValue(ContentsState.Loaded(contents))
                            // Seeds the selection only when none was restored, so a selection kept
                            // in saved state is not overwritten by a reload.
                            if (savedSelectableTools.value == null) {
                                savedSelectableTools.postValue(
                                        ToolListContentsReader.getSelectedToolIds(contents).map { SelectableTool.ofSelected(it) }.toMutableList()
                                )
                            }
                        },
                        { _contentsState.postValue(ContentsState.Failed) })
    }

    /**
     * Flips the isSelected flag of the matching entry and keeps its position; an unknown tool
     * leaves the list unchanged and emits nothing.
     */
    fun flipToolSelection(tool: ToolList) {
        val selectableTools = savedSelectableTools.value ?: return

        val mutableList = selectableTools.toMutableList()
        val index = mutableList.indexOfFirst { it.id == tool.id }

        if (index != -1) {
            mutableList[index] = mutableList[index].toggle()
            savedSelectableTools.value = mutableList
        }
    }

    override fun onCleared() {
        confirmDialog.removeObserver(confirmDialogObserver)
        // Stops a contents load still in flight.
        pendingRequest?.dispose()
    }

    /**
     * Unlike flipToolSelection, this adds the tool as a selected entry at the end when it is
     * absent and removes its entry when present.
     */
    fun toggleTool(tool: ToolList) {

        val selectableTools = savedSelectableTools.value ?: return

        val mutableList = selectableTools.toMutableList()

        val index = mutableList.indexOfFirst { it.id == tool.id }

        if (index == -1) {
            mutableList.add(SelectableTool.ofSelected(tool.id))
        } else {
            mutableList.removeAt(index)
        }

        savedSelectableTools.value = mutableList
    }

    /**
     * Writes the displayed order and state of the tool rows back into the saved selection, so
     * reordering done with moveItem becomes part of the selection.
     */
    fun resetSelection() {
        sortListItems.value
                ?.toToolItems()
                ?.map { SelectableTool.fromToolList(it.tool) }
                ?.toMutableList()
                ?.let { savedSelectableTools.value = it }
    }

    private fun extractContents(state: ContentsState): ToolListContents? = (state as? ContentsState.Loaded)?.contents

    class ViewModelFactory(
            owner: SavedStateRegistryOwner,
            private val toolListService: ToolListService,
            private val ymobileService: YmobileService,
            private val telephonyUtilWrapper: TelephonyUtil,
            private val personalContentsService: PersonalContentsService
    ) : AbstractSavedStateViewModelFactory(owner, /* defaultArgs = */ null) {
        /**
         * The handle passed in is the one AbstractSavedStateViewModelFactory ties to owner; the
         * cast is needed because create is generic in T.
         */
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            @Suppress("UNCHECKED_CAST")
            return ToolSettingViewModel(
                    handle,
                    toolListService,
                    ymobileService,
                    telephonyUtilWrapper,
                    personalContentsService
            ) as T
        }
    }
}
