/*
 * Shows a list of life tools followed by one add button in a RecyclerView, choosing a card layout
 * by tool id and sending taps to LifetoolAdapterListener. Each setter replaces shared state
 * (items, fortune, themeId), redraws every row and republishes one LinkGroup per position to the
 * listener. The card width is read when the adapter is attached and turned once into a fixed item
 * width that every bind applies.
 */
package jp.co.weltalin.android.yjtop.lifetool2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Fortune
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.kisekae.KisekaeThemeDresser
import jp.co.weltalin.android.yjtop.smartsensor.SmartSensorAdapter
import jp.co.weltalin.android.yjtop.smartsensor.link.ClickTarget
import jp.co.weltalin.android.yjtop.smartsensor.link.LinkGroup
import jp.co.weltalin.android.yjtop.smartsensor.state.lifetool.SmartSensorLifetoolState
import kotlin.math.round

/**
 * The theme dresser is a function, so a fresh instance is fetched on each add-button bind.
 */
class LifetoolAdapter(
    private val listener: LifetoolAdapterListener,
    private val linkTagCreator: LifetoolLayoutProvider,
    private val kisekaeThemeDresser: () -> KisekaeThemeDresser
) : SmartSensorAdapter() {

    /**
     * Ordinals double as RecyclerView view type ints, and ADD is also stored in items as the
     * add-button marker.
     */
    enum class ViewType {
        BASIC,
        MAIL,
        FORTUNE,
        TRANSIT,
        ADD
    }

    private var themeId: Int = 0
    /**
     * Rebinds every row so click targets pick up the new theme, then pushes link groups built with
     * it.
     */
    fun setThemeId(themeId: Int) {
        this.themeId = themeId
        this.notifyDataSetChanged()
        submitLinkGroups(createLinkGroups())
    }

    interface LifetoolAdapterListener {
        fun onAddClicked()
        fun onToolClicked(tool: BasicTool, smartSensorDispatcher: ClickTarget)
        fun onFortuneToolClicked(tool: BasicTool, fortune: Fortune?, smartSensorDispatcher: ClickTarget)
        fun onLinkGroupsUpdated(linkGroups: List<LinkGroup>)
        fun onLinkClicked(holder: RecyclerView.ViewHolder, linkGroups: LinkGroup)
    }

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // itemWidth reads this value, so it is set together with recyclerView.
        this.cardWidth = recyclerView.context.resources.getDimension(R.dimen.Lifetool2CardWidth)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private var cardWidth: Float = 0F

    /**
     * Tools in order, then one ViewType.ADD marker; getItemViewType throws on anything else.
     */
    private var items = emptyList<Any>()

    @SuppressLint("NotifyDataSetChanged")
    fun setLifetools(lifetools: List<Lifetool>) {
        // A new list is made so the marker can be appended without changing the caller's list.
        items = lifetools
            .let { ArrayList<Any>(it) }.apply { add(ViewType.ADD) }
        notifyDataSetChanged()
        refreshLinkGroups()
    }

    private var fortune: Fortune? = null
    @SuppressLint("NotifyDataSetChanged")
    fun setFortune(fortune: Fortune) {
        // Until the first call this stays null, and FortuneViewHolder is bound with null.
        this.fortune = fortune
        notifyDataSetChanged()
        submitLinkGroups(createLinkGroups())
    }

    /**
     * Computed on first access and then cached, so later width changes are ignored; before
     * attachment it falls back to cardWidth. Example: width 1000, cardWidth 300 gives count 3.33,
     * fraction 0.33 outside 0.5..0.65, so 1000 / (3 − 0.5) = 400; width 1080 gives 3.6, which
     * keeps 300.
     */
    private val itemWidth: Int by lazy {
        recyclerView?.let { recyclerView ->
            val count = recyclerView.width / cardWidth
            (if (count.rem(1) in (0.5f..0.65F)) {
                cardWidth
            } else {
                // 最後のカードが半分だけ見えるように幅を調整する
                val modCount = round(count) - 0.5F
                recyclerView.width / modCount
            }).toInt()
        } ?: cardWidth.toInt()
    }

    /**
     * One group per item, so a group's index equals its adapter position; items that are neither a
     * tool nor the marker get an empty target.
     */
    override fun createLinkGroups(): List<LinkGroup> {
        return items.mapIndexed { index, item ->
            when (item) {
                is Lifetool -> {
                    linkTagCreator.createClickTarget(item, index, themeId).let { LinkGroup.of(it) }
                }
                ViewType.ADD -> {
                    SmartSensorLifetoolState.AddButton.createClickTarget()
                        .let { LinkGroup.of(it) }
                }
                else -> {
                    LinkGroup.of(ClickTarget.EMPTY)
                }
            }
        }
    }

    override fun submitLinkGroups(linkGroups: List<LinkGroup>) {
        listener.onLinkGroupsUpdated(linkGroups)
    }

    override fun dispatchLink(holder: RecyclerView.ViewHolder, links: LinkGroup) {
        listener.onLinkClicked(holder, links)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ViewType.MAIL.ordinal -> {
                MailViewHolder.create(inflater, parent)
            }
            ViewType.FORTUNE.ordinal -> {
                FortuneViewHolder.create(inflater, parent)
            }
            ViewType.TRANSIT.ordinal -> {
                TransitViewHolder.create(inflater, parent)
            }
            ViewType.ADD.ordinal -> {
                AddViewHolder.create(inflater, parent)
            }
            else -> {
                BasicViewHolder.create(inflater, parent)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            // Replaces the item layout's width on every bind.
            layoutParams = layoutParams.apply {
                width = itemWidth
            }
        }
        val item = items.getOrNull(position)
        if (item is Lifetool) {
            // Built at bind time from the current themeId and position.
            val clicked = linkTagCreator.createClickTarget(item, position, themeId)
            when (holder) {
                is MailViewHolder -> {
                    // The mail card receives the theme id only, not the tool.
                    holder.bind(themeId) {
                        listener.onToolClicked(item, clicked)
                    }
                }
                is FortuneViewHolder -> {
                    holder.bind(item, fortune) {
                        // fortune is read from the property when the tap happens, so it can be
                        // newer than the value bound above.
                        listener.onFortuneToolClicked(item, fortune, clicked)
                    }
                }
                is TransitViewHolder -> {
                    holder.bind(item) {
                        listener.onToolClicked(item, clicked)
                    }
                }
                is BasicViewHolder -> {
                    holder.bind(item) {
                        listener.onToolClicked(item, clicked)
                    }
                }
            }
        } else if (item == ViewType.ADD) {
            (holder as AddViewHolder).bind(kisekaeThemeDresser()) { listener.onAddClicked() }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Three fixed tool ids pick the specialised cards; any other id uses BASIC.
        return when (val item = items[position]) {
            is Lifetool -> {
                when(item.id) {
                    "17" -> ViewType.FORTUNE
                    "45" -> ViewType.MAIL
                    "26" -> ViewType.TRANSIT
                    else -> ViewType.BASIC
                }.ordinal
            }
            ViewType.ADD -> {
                ViewType.ADD.ordinal
            }
            else -> {
                // Reached only if items holds something other than a tool or the ADD marker.
                throw IllegalStateException()
            }
        }
    }

}
