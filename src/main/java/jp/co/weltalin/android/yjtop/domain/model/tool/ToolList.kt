/*
 * Describes one tool in a list section with its selection state and position. updateSelected turns
 * a zero-based index into a one-based selectedIndex, or clears the selection when given -1, while
 * UNTOUCHABLE tools keep their state.
 */
package jp.co.weltalin.android.yjtop.domain.model.tool

import java.io.Serializable

data class ToolList(
        override val id: String,
        override val title: String,
        override val imageUrl: String,
        override val unionScheme: String,
        override val apkName: String,
        override val url: String,
        override val slk: String,
        val selected: BasicTool.SelectType,
        val selectedIndex: Int,
        val sectionType: SectionType
) : Serializable, BasicTool {

    override val linkType: BasicTool.LinkType
        get() = super.linkType

    /**
     * Index 2 gives SELECTED with selectedIndex 3; index -1 gives NONE with selectedIndex -1.
     */
    fun updateSelected(index: Int): ToolList {
        return when (selected) {
            BasicTool.SelectType.SELECTED, BasicTool.SelectType.NONE ->
                this.copy(
                        selected = if (index == -1) BasicTool.SelectType.NONE else BasicTool.SelectType.SELECTED,
                        selectedIndex = if (index == -1) -1 else index + 1
                )
            BasicTool.SelectType.UNTOUCHABLE -> this
        }
    }

    /**
     * Each section carries an integer type code.
     */
    enum class SectionType private constructor(val type: Int) {
        MAIN(0),
        ALL(1),
        PERSONAL(2)
    }

    /**
     * Overridden only to delegate to the BasicTool default.
     */
    override fun isAppOrGooglePlay(): Boolean {
        return super.isAppOrGooglePlay()
    }
}
