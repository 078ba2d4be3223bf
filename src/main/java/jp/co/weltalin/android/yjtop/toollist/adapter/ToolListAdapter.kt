package jp.co.weltalin.android.yjtop.toollist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.PublicContents
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.toollist.model.TitleItem

/**
 * The tool list: the account row ([AccountViewHolder]: log in, or the user's account and premium), the main tools under their title, then each category with its tools (a category without tools
 * shows no title). A tapped tool is logged ([onToolItemClick]) and opened ([onToolClick]); the screen fills in the
 * account, premium and menu callbacks.
 */
abstract class ToolListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val mainTitle = context.getString(R.string.tool_list_main_tools)
    private val items = mutableListOf<Any>()

    abstract fun onAccountClick()
    abstract fun onPremiumClick()
    abstract fun onToolClick(tool: BasicTool)
    abstract fun getAccountInfo(): AccountInfo
    abstract fun isPremiumUser(): Boolean
    abstract fun onSectionMore(id: String, page: Int)
    abstract fun onToolItemClick(view: View, tool: BasicTool, params: Map<String, String>)
    abstract fun onTopClick(view: View)
    abstract fun onEditClick(view: View)
    abstract fun onHelpClick(view: View)
    abstract fun onPageMenuClick(id: String, page: Int)
    abstract fun onBeaconClick(view: View)

    fun updateContents(contents: ToolListContents, publicContents: PublicContents, balloon: ToolBalloonInfo?) {
        items.clear()
        items.add(ACCOUNT)
        items.add(TitleItem(null, mainTitle))
        items.addAll(contents.mainTools)
        contents.categorizedContentsList.filter { it.categorizedTools.isNotEmpty() }.forEach {
            items.add(TitleItem(it.category, mainTitle))
            items.addAll(it.categorizedTools)
        }
        notifyDataSetChanged()
    }

    /** Whether the row takes the whole width: a title or the account row. */
    fun isTitle(position: Int): Boolean = items[position] !is BasicTool

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        ACCOUNT -> TYPE_ACCOUNT
        is TitleItem -> TYPE_TITLE
        else -> TYPE_TOOL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_ACCOUNT -> AccountViewHolder(inflater.inflate(R.layout.toollist_account, parent, false))
        TYPE_TITLE -> TitleViewHolder.create(inflater, parent)
        else -> ToolListViewHolder.create(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            ACCOUNT -> (holder as AccountViewHolder).bind(getAccountInfo(), isPremiumUser(), ::onAccountClick, ::onPremiumClick) { _, _ -> }
            is TitleItem -> (holder as TitleViewHolder).bind(item)
            is BasicTool -> {
                (holder as ToolListViewHolder).bind(item)
                holder.itemView.setOnClickListener {
                    onToolItemClick(it, item, emptyMap())
                    onToolClick(item)
                }
            }
        }
    }

    private companion object {
        const val TYPE_TITLE = 0
        const val TYPE_TOOL = 1
        const val TYPE_ACCOUNT = 2
        val ACCOUNT = Any()
    }
}

/** Titles take the whole row of the four-column grid, tools one column (the tool list and the tool editing pages). */
class ToolListSpanLookup(private val isTitle: (Int) -> Boolean) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (isTitle(position)) 4 else 1
}
