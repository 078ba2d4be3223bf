/*
 * Shows a four-column grid of followable stickers inside one RecyclerView row, filled from a
 * ThemeArticleRelated item. The holder is built through create, which inflates the row layout for
 * the chosen Layout. Its init step then wires a grid layout manager and a StickerAdapter. Adapter
 * events pass through a bridge object that reads the listener field only when an event fires, so
 * setListener can be called at any point after construction. bind hands the related list to the
 * adapter.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FollowType
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.follow.StickerAdapter
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so create is the only way to get an instance.
 */
class FollowStickerViewHolder2 private constructor(view: View) : RecyclerView.ViewHolder(view) {

    enum class Layout {
        ThemeDetail
    }

    /**
     * Until setListener is called, adapter events reach this no-op listener and are dropped rather
     * than failing.
     */
    private var listener: Listener = NoOpListener()
    private val recyclerView: RecyclerView = view.findViewById(R.id.rv_sticker_list)
    /**
     * createListener runs during property initialization, but its bridge reads listener only when
     * an event fires, so the listener can be set later.
     */
    private val adapter: StickerAdapter = StickerAdapter(view.context, createListener())

    init {
        // Four columns: for example, ten stickers fill rows of 4, 4 and 2.
        recyclerView.layoutManager = GridLayoutManager(view.context, 4)
        // With clipping off, items can draw into the list's padding area.
        recyclerView.setClipToPadding(false)
        recyclerView.isFocusable = false
        recyclerView.adapter = adapter
    }

    // Forwards adapter events to the currently set listener.
    fun createListener(): StickerAdapter.StickerListener {
        return object : StickerAdapter.StickerListener {
            override fun onError(error: Throwable) {
                listener.onError(error)
            }

            override fun onFollowError(error: Throwable) {
                listener.onFollowError(error)
            }

            override fun onFollow(follow: FollowType, position: Int) {
                listener.onFollow(follow, position)
            }

            override fun onUnfollow(follow: FollowType, position: Int) {
                listener.onUnfollow(follow, position)
            }

            override fun onItemClick(clickView: View, follow: FollowType) {
                listener.onItemClick(clickView, follow)
            }

            override fun onStateChanged(follow: FollowType, position: Int, state: Boolean) {
                listener.onStateChanged(follow, position, state)
            }
        }
    }

    /**
     * Replaces the target of all later adapter events; the adapter is not rebuilt.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Each call hands a new list to the adapter, so a recycled holder shows only the latest item's
     * stickers.
     */
    fun bind(item: ThemeArticleRelated) {
        adapter.setItems(item.themeRelatedList)
    }

    interface Listener {
        fun onError(error: Throwable)

        fun onFollowError(error: Throwable)

        fun onFollow(follow: FollowType, position: Int)

        fun onUnfollow(follow: FollowType, position: Int)

        fun onItemClick(clickView: View, follow: FollowType)

        fun onStateChanged(follow: FollowType, position: Int, state: Boolean)
    }

    private class NoOpListener : Listener {
        override fun onError(error: Throwable) {}

        override fun onFollowError(error: Throwable) {}

        override fun onFollow(follow: FollowType, position: Int) {}

        override fun onUnfollow(follow: FollowType, position: Int) {}

        override fun onItemClick(clickView: View, follow: FollowType) {}

        override fun onStateChanged(follow: FollowType, position: Int, state: Boolean) {}
    }

    companion object {
        @JvmStatic
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            layout: Layout
        ): FollowStickerViewHolder2 {
            // The when covers every Layout value, so adding a value requires a new branch here.
            return when (layout) {
                Layout.ThemeDetail -> {
                    // Passing false keeps the inflated view detached, because RecyclerView
                    // attaches holder views itself.
                    FollowStickerViewHolder2(inflater.inflate(R.layout.item_header_theme_detail, parent, false))
                }
            }
        }
    }

}
