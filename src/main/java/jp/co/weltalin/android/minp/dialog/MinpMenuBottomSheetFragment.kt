/*
 * Shows a bottom sheet listing every Menu entry in a RecyclerView and reports the tapped entry to
 * a callback before dismissing. The callback is chosen in onAttach, from the parent fragment first
 * and otherwise from the host context, so it is set before any view exists. Both show methods use
 * the fixed tag menu_bottom_sheet, so one manager shows at most one sheet at a time.
 */
package jp.co.weltalin.android.minp.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import jp.co.weltalin.android.minp.R

/**
 * 最小限のメニューボトムシートを実現したDialogFragment
 */
class MinpMenuBottomSheetFragment : BottomSheetDialogFragment() {

    interface MenuCallback {
        fun onMenuSelected(menu: Menu)
    }

    /**
     * Declaration order is the list order, and a click maps a row back to an entry by that index.
     */
    enum class Menu(val title: String) {
        SETTING("設定"),
        VERSION("バージョン情報")
    }

    /**
     * Assigned in onAttach; reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: MenuCallback

    fun showInActivity(activity: FragmentActivity) {
        val supporteFragmentManager = activity.supportFragmentManager
        if (supporteFragmentManager.findFragmentByTag("menu_bottom_sheet") == null) {
            show(supporteFragmentManager, "menu_bottom_sheet")
        }
    }

    fun showInParentFragment(parentFragment: Fragment) {
        val childFragmentManager = parentFragment.childFragmentManager
        if (childFragmentManager.findFragmentByTag("menu_bottom_sheet") == null) {
            show(childFragmentManager, "menu_bottom_sheet")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws IllegalStateException during attach if neither the parent fragment nor the
        // context implements MenuCallback, so the host must implement it before showing the sheet.
        callback = if (parentFragment is MenuCallback) {
            parentFragment as MenuCallback
        } else if (context is MenuCallback) {
            context
        } else {
            throw IllegalStateException()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.minp_fragment_menu_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Builds one row per Menu entry, stacked vertically by LinearLayoutManager's default
        // orientation.
        requireView().findViewById<RecyclerView>(R.id.recyclerview_items).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_items).adapter = MenuAdapter()
    }

    /**
     * Inner class so its holders can reach the fragment's callback; with two entries getItemCount
     * is 2 and position 1 shows VERSION's title.
     */
    private inner class MenuAdapter : RecyclerView.Adapter<MenuViewHolder>() {

        private val menus = Menu.values()

        override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
            holder.titleView.text = menus[position].title
        }

        override fun getItemCount(): Int {
            return menus.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return MenuViewHolder(inflater, parent)
        }

    }

    private inner class MenuViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.minp_list_item_menu_bottom_sheet, parent, false)) {

        /**
         * The listener is set once per holder and reads adapterPosition at click time, so a
         * recycled holder reports the row it shows now; the callback runs before the sheet is
         * dismissed.
         */
        val titleView: TextView = itemView.findViewById<TextView>(R.id.textview_item_title).apply {
            setOnClickListener {
                callback.onMenuSelected(Menu.values()[adapterPosition])
                this@MinpMenuBottomSheetFragment.dismiss()
            }
        }

    }


}
