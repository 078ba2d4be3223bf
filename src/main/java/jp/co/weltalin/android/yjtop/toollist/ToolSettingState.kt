package jp.co.weltalin.android.yjtop.toollist

import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

/** The load of the tool settings' contents. */
sealed class ContentsState {
    object Loading : ContentsState()
    data class Loaded(val contents: ToolListContents) : ContentsState()
    object Failed : ContentsState()
}

/** The save of the selection: in flight, done or failed, with the tools' slks before and after. */
sealed class ExtensionAdapterContract {
    object Saving : ExtensionAdapterContract()
    data class Succeeded(val beforeServiceIds: List<String>, val afterServiceIds: List<String>) : ExtensionAdapterContract()
    data class Failed(val beforeServiceIds: List<String>, val afterServiceIds: List<String>) : ExtensionAdapterContract()
}

/** The confirm dialog's texts (string ids) and its request code. */
data class ToolSettingLabels(val title: Int, val message: Int, val positiveButton: Int, val negativeButton: Int, val requestCode: Int)

data class ToolSettingDialogState(val labels: ToolSettingLabels, val isVisible: Boolean = false)

/** A row of the sort list: the header, then the tools. */
sealed class ToolListItem {
    open val isSelected: Boolean get() = false

    object HeaderItem : ToolListItem()

    data class ToolItem(val tool: ToolList) : ToolListItem() {
        override val isSelected: Boolean get() = tool.isToolSelected()
    }
}

fun List<ToolListItem>.toToolItems(): List<ToolListItem.ToolItem> = filterIsInstance<ToolListItem.ToolItem>()

fun ToolList.isToolSelected(): Boolean = selected != BasicTool.SelectType.NONE

/** Reads the tools of the contents: every tool once, and the user's tools in their order. */
object ToolListContentsReader {
    fun getTools(contents: ToolListContents): List<ToolList> =
        (contents.mainTools + contents.categorizedContentsList.flatMap { it.categorizedTools }).distinctBy { it.id }

    private fun selectedTools(contents: ToolListContents): List<ToolList> =
        getTools(contents).filter { it.isToolSelected() }.sortedBy { it.selectedIndex }

    fun getSelectedToolIds(contents: ToolListContents): List<String> = selectedTools(contents).map { it.id }

    fun getServiceIds(contents: ToolListContents): List<String> = selectedTools(contents).map { it.slk }
}
