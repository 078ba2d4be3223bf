/*
 * View holders for the region list's rows. Each concrete holder has a FACTORY companion whose
 * create inflates one of four row layouts into the given parent. The base class looks up the
 * shared text view once, at construction, and clickable kinds fill it through bindRow. The list's
 * items choose the holder kind and call its bind with their own data.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Address

/** A row of the region list; each kind is made by its FACTORY from the list. */
abstract class RegionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Every layout inflated in this file must contain region_code_text. For a layout without it,
     * findViewById gives null for this non-null property and construction fails.
     */
    protected val text: TextView = itemView.findViewById(R.id.region_code_text)

    /**
     * Holders are recycled, so each bind both sets the label and replaces the click listener. This
     * stops a reused row from keeping the previous row's action.
     */
    protected fun bindRow(label: String, onClick: () -> Unit) {
        text.text = label
        itemView.setOnClickListener { onClick() }
    }
}

/**
 * attachToRoot is false, so the parent only supplies layout parameters and RecyclerView attaches
 * the view itself.
 */
private fun inflate(parent: ViewGroup, layout: Int): View =
    LayoutInflater.from(parent.context).inflate(layout, parent, false)

class CurrentSettingEmptyHolder(itemView: View) : RegionHolder(itemView) {
    private val message: View = itemView.findViewById(R.id.region_code_message)

    // GONE removes the message from the layout rather than leaving an empty gap, as INVISIBLE
    // would.
    fun bind(showMessage: Boolean) {
        message.visibility = if (showMessage) View.VISIBLE else View.GONE
    }

    companion object FACTORY {
        fun create(parent: ViewGroup) = CurrentSettingEmptyHolder(inflate(parent, R.layout.region_code_current_setting_empty))
    }
}

class HistoryHeaderHolder(itemView: View) : RegionHolder(itemView) {
    private val divider: View = itemView.findViewById(R.id.region_code_divider)

    /**
     * For example, a header that is first in the list has its divider hidden, so no line is drawn
     * above the top row.
     */
    fun bind(isFirst: Boolean) {
        text.setText(R.string.setting_location_history_title)
        divider.visibility = if (isFirst) View.GONE else View.VISIBLE
    }

    companion object FACTORY {
        /**
         * The history header and the address header share region_code_header and differ only in
         * their title string.
         */
        fun create(parent: ViewGroup) = HistoryHeaderHolder(inflate(parent, R.layout.region_code_header))
    }
}

class AddressHeaderHolder(itemView: View) : RegionHolder(itemView) {
    fun bind() {
        text.setText(R.string.setting_location_region_title)
    }

    companion object FACTORY {
        fun create(parent: ViewGroup) = AddressHeaderHolder(inflate(parent, R.layout.region_code_header))
    }
}

class HistoryHolder(itemView: View) : RegionHolder(itemView) {
    /**
     * The row's label is the address's autonomyName, and a tap runs the supplied callback.
     */
    fun bind(address: Address, onClick: () -> Unit) = bindRow(address.autonomyName, onClick)

    companion object FACTORY {
        fun create(parent: ViewGroup) = HistoryHolder(inflate(parent, R.layout.region_code_row))
    }
}

class AddressHolder(itemView: View) : RegionHolder(itemView) {
    fun bind(address: Address, onClick: () -> Unit) = bindRow(address.autonomyName, onClick)

    companion object FACTORY {
        fun create(parent: ViewGroup) = AddressHolder(inflate(parent, R.layout.region_code_row))
    }
}

class HistoryClearHolder(itemView: View) : RegionHolder(itemView) {
    /**
     * The label is read from the item view's context on every bind.
     */
    fun bind(onClick: () -> Unit) = bindRow(itemView.context.getString(R.string.setting_location_history_delete), onClick)

    companion object FACTORY {
        fun create(parent: ViewGroup) = HistoryClearHolder(inflate(parent, R.layout.region_code_row))
    }
}

class GetCurrentLocationHolder(itemView: View) : RegionHolder(itemView) {
    fun bind(onClick: () -> Unit) = bindRow(itemView.context.getString(R.string.setting_location_current), onClick)

    companion object FACTORY {
        fun create(parent: ViewGroup) = GetCurrentLocationHolder(inflate(parent, R.layout.region_code_row))
    }
}

class RegisteredHistoryHolder(itemView: View) : RegionHolder(itemView) {
    /**
     * This sets only the text, with no click listener. Its layout, region_code_registered_row, is
     * used by no clickable holder here.
     */
    fun bind(name: String) {
        text.text = name
    }

    companion object FACTORY {
        fun create(parent: ViewGroup) = RegisteredHistoryHolder(inflate(parent, R.layout.region_code_registered_row))
    }
}

class RegisteredAddressHolder(itemView: View) : RegionHolder(itemView) {
    fun bind(name: String) {
        text.text = name
    }

    companion object FACTORY {
        fun create(parent: ViewGroup) = RegisteredAddressHolder(inflate(parent, R.layout.region_code_registered_row))
    }
}
