/*
 * Feeds a horizontal RecyclerView with the registered life tools, followed by one trailing add
 * entry. The items list mixes Lifetool objects with the ViewType.ADD marker. getItemViewType maps
 * each item to a holder kind, onCreateViewHolder builds that holder, and onBindViewHolder binds it
 * with the shared registered count, horoscopes, balloon messages and font settings, routing clicks
 * back to LifetoolAdapterListener. Each setter that changes this shared state rebinds the list and
 * rebuilds one link group per item, which submitLinkGroups hands to the listener.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import kotlin.math.round
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.lifetool.LifetoolScreen

class LifetoolAdapter(
    private val lifetoolAdapterListener: LifetoolAdapterListener,
    private val linkTagCreator: LinkTagCreator,
    private val kisekaeThemeDresser: () -> KisekaeSettings
) : LinkGroupAdapter() {
    interface LifetoolAdapterListener {
        fun onAddClicked()
        fun onLinkGroupsChanged(linkGroups: List<LinkGroup>)
        fun onBindLinks(holder: RecyclerView.ViewHolder, links: LinkGroup)
        fun onBalloonChanged()
        fun onToolClicked(tool: BasicTool, link: LinkLog)
        fun onToolHoroscopeClicked(tool: BasicTool, horoscopes: List<Discovery.Horoscope>?, link: LinkLog)
    }

    enum class ViewType {
        BASIC,
        MAIL,
        LINE_FORTUNE,
        TRANSIT,
        ADD
    }

    /**
     * Shared by every row, but only the line fortune holder and its click callback read it.
     */
    private var horoscopes: List<Discovery.Horoscope>? = null
    private var registeredCount = 0
    private var balloonInfo: ToolBalloonInfo? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Read from resources in onAttachedToRecyclerView; it stays 0 before then.
     */
    private var baseWidth = 0f
    /**
     * Lifetool entries in display order, with ViewType.ADD last once setTools has run. Indices
     * here are the adapter positions.
     */
    private var items: List<Any> = emptyList()
    var fontSizeType = FontSizeType.DEFAULT
        private set
    private var isTablet = false
    /**
     * Computed on the first bind and then cached, so later size changes of the RecyclerView do not
     * affect it. The column is stretched so a whole number plus half a column fits the view. With
     * baseWidth 100, a 320 px view gives 3.2, which rounds to 3; 3 minus 0.5 is 2.5, and 320 / 2.5
     * gives 128. A 350 px view gives 3.5, whose fraction falls in 0.5..0.65, so the width stays
     * 100.
     */
    private val columnWidth: Int by lazy {
        val view = recyclerView ?: return@lazy baseWidth.toInt()

        val screenHitUnit = view.width.toFloat() / baseWidth
        val carry = screenHitUnit % 1
        if (carry in 0.5F..0.65F) {
            return@lazy baseWidth.toInt()
        }

        val theoreticalUnit = round(screenHitUnit) - 0.5f
        (view.width / theoreticalUnit).toInt()
    }

    fun setTools(lifetools: List<Lifetool>) {
        // The add entry is appended here; addTool relies on it being last to find its insert slot.
        items = lifetools.toMutableList<Any>().apply { add(ViewType.ADD) }
        notifyDataSetChanged()
        refreshLinkGroups()
    }

    fun addTool(registeredTool: Triple<Lifetool, Int?, List<Discovery.Horoscope>?>) {
        val (tool, count, horoscopes) = registeredTool

        // A null count or null horoscopes keep the current values instead of clearing them.
        count?.let { this.registeredCount = it }

        horoscopes?.let { this.horoscopes = it }

        // The new tool goes right before the trailing ADD item
        items.size.minus(1)
            .let {
                (items.toMutableList().apply { add(it, tool) })
                    .let { items = it }
                notifyItemInserted(it)
            }

        submitLinkGroups(buildLinkGroups())
    }

    /**
     * Only stores the values; rows pick them up the next time they are bound.
     */
    fun setFontSize(type: FontSizeType, isTablet: Boolean) {
        this.fontSizeType = type
        this.isTablet = isTablet
    }

    fun setBalloonInfo(balloonInfo: ToolBalloonInfo?) {
        // When both the new and the current balloon info are null or empty, the value is stored
        // without rebinding or notifying the listener.
        if ((balloonInfo == null || balloonInfo.infoList.isEmpty()) &&
            (this.balloonInfo?.infoList.isNullOrEmpty())
        ) {
            this.balloonInfo = balloonInfo
            return
        }

        // Otherwise only an unequal value triggers a full rebind, the balloon callback and a fresh
        // set of link groups.
        if (balloonInfo != this.balloonInfo) {
            this.balloonInfo = balloonInfo
            notifyDataSetChanged()
            lifetoolAdapterListener.onBalloonChanged()
            submitLinkGroups(buildLinkGroups())
        }
    }

    fun setHoroscopes(horoscopes: List<Discovery.Horoscope>) {
        this.horoscopes = horoscopes
        notifyDataSetChanged()
        submitLinkGroups(buildLinkGroups())
    }

    fun setRegisteredCount(count: Int) {
        this.registeredCount = count
        notifyDataSetChanged()
        submitLinkGroups(buildLinkGroups())
    }

    fun getBalloonMessage(moduleId: String): String {
        // Returns an empty string when there is no balloon info or no entry whose id matches.
        return balloonInfo?.run { infoList.find { it.id == moduleId }?.message } ?: ""
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Three tool ids get dedicated layouts and every other tool uses BASIC. Any item that is
        // neither a Lifetool nor ADD throws.
        return when (val item = items[position]) {
            is Lifetool -> when (item.id) {
                "45" -> ViewType.MAIL.ordinal
                "972" -> ViewType.LINE_FORTUNE.ordinal
                "26" -> ViewType.TRANSIT.ordinal
                else -> ViewType.BASIC.ordinal
            }

            ViewType.ADD -> ViewType.ADD.ordinal

            else -> throw IllegalStateException()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        baseWidth = recyclerView.context.resources.getDimension(R.dimen.column_width_horizontal_scroll)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every row, including the add entry, gets the same column width.
        holder.itemView.updateLayoutParams {
            width = columnWidth
        }

        // If the position is out of range, getOrNull leaves the row with only its width set.
        when (val item = items.getOrNull(position)) {
            is Lifetool -> {
                // The link is built from the adapter position, which matches the index
                // buildLinkGroups uses for the same item.
                val link = linkTagCreator.create(
                    item,
                    position,
                    registeredCount,
                    balloonInfo
                )
                val balloonMessage = getBalloonMessage(item.id)
                when (holder) {
                    is MailViewHolder -> {
                        holder.bind(
                            registeredCount,
                            balloonMessage,
                            fontSizeType,
                            isTablet
                        ) { lifetoolAdapterListener.onToolClicked(item as BasicTool, link) }
                    }

                    is LineFortuneViewHolder -> {
                        holder.bind(
                            item,
                            balloonMessage,
                            horoscopes,
                            fontSizeType,
                            isTablet,
                            {
                                lifetoolAdapterListener.onToolHoroscopeClicked(
                                    item as BasicTool, horoscopes, link
                                )
                            }
                        )
                    }

                    is TransitViewHolder -> {
                        holder.bind(
                            item,
                            balloonMessage,
                            fontSizeType,
                            isTablet,
                            { lifetoolAdapterListener.onToolClicked(item as BasicTool, link) }
                        )
                    }

                    is BasicViewHolder -> {
                        holder.bind(item, balloonMessage, fontSizeType, isTablet, {
                            lifetoolAdapterListener.onToolClicked(item as BasicTool, link)
                        })
                    }
                }
            }

            // The theme settings are fetched on every bind, so the add entry shows the theme that
            // is current when it is bound.
            ViewType.ADD -> {
                (holder as AddViewHolder).bind(
                    kisekaeThemeDresser(), fontSizeType, isTablet
                ) {
                    lifetoolAdapterListener.onAddClicked()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // BASIC has no branch of its own and falls through to the default BasicViewHolder.
        return when (viewType) {
            ViewType.MAIL.ordinal -> MailViewHolder.create(inflater, parent)
            ViewType.LINE_FORTUNE.ordinal -> LineFortuneViewHolder.create(inflater, parent)
            ViewType.TRANSIT.ordinal -> TransitViewHolder.create(inflater, parent)
            ViewType.ADD.ordinal -> AddViewHolder.create(inflater, parent)
            else -> BasicViewHolder.create(inflater, parent)
        }
    }

    override fun submitLinkGroups(linkGroups: List<LinkGroup>) {
        lifetoolAdapterListener.onLinkGroupsChanged(linkGroups)
    }

    override fun bindLinkGroups(holder: RecyclerView.ViewHolder, links: LinkGroup) {
        lifetoolAdapterListener.onBindLinks(holder, links)
    }

    override fun buildLinkGroups(): List<LinkGroup> {
        // Produces one group per item, in the same order as items, with an empty link for any
        // other entry type.
        return items.mapIndexed { index, item ->
            when (item) {
                is Lifetool -> {
                    val link = linkTagCreator.create(
                        item,
                        index,
                        registeredCount,
                        balloonInfo
                    )
                    LinkGroup.of(link)
                }

                ViewType.ADD -> LinkGroup.of(LifetoolScreen.Add.link())

                else -> LinkGroup.of(LinkLog.EMPTY)
            }
        }
    }
}
