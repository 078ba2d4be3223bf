/*
 * Assembles PersonalContents from the optional lifetool part and the optional skin. Home tools go
 * through toToolList with the PERSONAL section and then get a badge. All tools go through
 * toToolList with the ALL section. toSkin builds the skin, and color parses the balloon's colors.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import android.graphics.Color
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PersonalContents
import jp.co.weltalin.android.yjtop.domain.model.Skin
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.network.api.json.PersonalContentsV4Json

/**
 * The user's home tools (with their badges), all tools, and the skin. No skin (or an empty one) is
 * [Skin.emptyInstance]; a balloon color that is not a color is left to the view's default.
 */
class PersonalContentsMapper : Function<PersonalContentsV4Json, PersonalContents> {

    /**
     * The genres' tool lists are flattened into one list, genre by genre, in the answer's order.
     */
    override fun apply(json: PersonalContentsV4Json): PersonalContents {
        // A null lifetool gives two empty lists, a null lifetoolFrom, a capacity of 0 and
        // customized order false.
        val lifetool = json.lifetool
        return PersonalContents(
            lifetool?.homeToolList.orEmpty().map { home ->
                val tool = toToolList(home, ToolList.SectionType.PERSONAL)
                // Copies the fields of the ToolList built for the same item, adds the badge from
                // home.badge.type, and sets the last two fields to null and false.
                Lifetool(
                    tool.id, tool.title, tool.imageUrl, tool.unionScheme, tool.apkName, tool.url, tool.slk, tool.selected,
                    Lifetool.BadgeType.from(home.badge.type), null, false
                )
            },
            lifetool?.allToolList.orEmpty().flatMap { genre -> genre.genreToolList.map { toToolList(it, ToolList.SectionType.ALL) } },
            lifetool?.lifetoolFrom,
            lifetool?.maxCapacity ?: 0,
            lifetool?.isCustomizedOrder ?: false,
            json.skin?.let(::toSkin) ?: Skin.emptyInstance()
        )
    }

    /**
     * A balloon is optional and is null when the skin has none.
     */
    private fun toSkin(json: PersonalContentsV4Json.SkinJson): Skin {
        // A skin without an id is the empty instance, even when its other fields are present.
        val id = json.id ?: return Skin.emptyInstance()
        return Skin(
            id, json.isExpire, json.name.orEmpty(), json.url.orEmpty(), json.version, json.selectType,
            json.balloon?.let {
                // The balloon's expiry flag is taken from the skin's isExpire, not from the
                // balloon.
                Skin.Balloon(
                    it.title, it.url, it.hideCount, it.id, it.imageUrl, color(it.backgroundColor), color(it.textColor), it.type,
                    json.isExpire
                )
            }
        )
    }

    /**
     * No "#" is added here, so "#FF0000" parses but "FF0000" gives null. A null code also gives
     * null.
     */
    private fun color(code: String?): Int? = code?.let { runCatching { Color.parseColor(it) }.getOrNull() }
}
