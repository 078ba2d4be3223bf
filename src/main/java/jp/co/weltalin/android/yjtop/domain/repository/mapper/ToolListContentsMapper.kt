package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.network.api.json.PersonalContentsV4Json

/** The tool list screen: the main tools, all tools by genre and how many the home holds. */
class ToolListContentsMapper : Function<PersonalContentsV4Json, ToolListContents> {
    override fun apply(json: PersonalContentsV4Json): ToolListContents {
        val lifetool = json.lifetool
        return ToolListContents(
            lifetool?.allToolList.orEmpty().map { genre ->
                ToolListContents.CategorizedContents(genre.genre, genre.genreToolList.map { toToolList(it, ToolList.SectionType.ALL) })
            },
            lifetool?.mainToolList.orEmpty().map { toToolList(it, ToolList.SectionType.MAIN) },
            lifetool?.maxCapacity ?: 0
        )
    }
}

/**
 * A tool as the tool list shows it. SelectedOrder is the tool's place on the home (1 = first); 0 is
 * not on the home and a negative order is a tool the user cannot remove.
 */
internal fun toToolList(json: PersonalContentsV4Json.ToolJson, sectionType: ToolList.SectionType): ToolList {
    val selected = when {
        json.selectedOrder > 0 -> BasicTool.SelectType.SELECTED
        json.selectedOrder < 0 -> BasicTool.SelectType.UNTOUCHABLE
        else -> BasicTool.SelectType.NONE
    }
    return ToolList(
        json.id, json.title, json.icon, json.unionScheme, json.apkName, json.url, json.slk,
        selected, if (json.selectedOrder > 0) json.selectedOrder else -1, sectionType
    )
}
