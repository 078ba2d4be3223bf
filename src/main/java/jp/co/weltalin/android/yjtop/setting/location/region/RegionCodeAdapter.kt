/*
 * Turns the current setting, history addresses, the current-location row, registered addresses and
 * saved locations into one flat list of RegionItem rows for a RecyclerView. The setters and show
 * methods only store state; the visible list changes only when refresh rebuilds it, so callers
 * must call refresh after them. Row callbacks are passed on to the single eventListener.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.Locations

class RegionCodeAdapter(private val eventListener: Listener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
        , HistoryAddressItem.Listener
        , RegisteredAddressItem.Listener
        , HistoryClearItem.Listener
        , CurrentLocationItem.Listener {

    interface Listener {
        fun selectAddress(address: Address)
        fun requestCurrentLocation()
        fun onClearHistoryRequested()
    }

    // onCreateViewHolder matches view types by ordinal, so each item's getViewType must return one
    // of these ordinals, and reordering the constants changes those numbers.
    enum class ViewType {
        CURRENT_SETTING_EMPTY,
        CURRENT_SETTING_EMPTY_FROM_LIFETOOL,
        HISTORY_HEADER,
        HISTORY,
        REGISTERED_HISTORY,
        HISTORY_CLEAR,
        ADDRESS_HEADER,
        GET_CURRENT_LOCATION,
        ADDRESS,
        REGISTERED_ADDRESS
    }

    private var currentSettingItem: RegionItem<*>? = null
    private var currentLocationItem: RegionItem<*>? = null

    private val items = mutableListOf<RegionItem<*>>()
    private val locations = mutableListOf<Locations.Location>()
    private val registeredAddresses = mutableListOf<Address>()
    private val historyAddresses = mutableListOf<Address>()

    private fun updateItems(): Boolean {
        val newItems = buildItems()
        // List equality compares the rows one by one, so an unchanged list leaves items untouched
        // and refresh skips notifying.
        if (newItems == items) return false

        items.clear()
        items.addAll(newItems)
        return true
    }

    // Row order is the setting row, then the history block, then the current-location row, then
    // registered addresses. For example, an empty setting, two history addresses, the current
    // location and one registered address give 8 rows: setting, header, h1, h2, clear,
    // get-current, current location, r1.
    private fun buildItems(): List<RegionItem<*>> {
        val result = mutableListOf<RegionItem<*>>()

        if (currentSettingItem != null) {
            result.add(currentSettingItem!!)
        }

        // An address already saved as a location without a landmark is shown as registered
        if (!historyAddresses.isEmpty()) {
            // The header gets true only when no current-setting row comes before it.
            result.add(HistoryHeaderItem(currentSettingItem == null))
            result.addAll(historyAddresses.map {
                // For example, a location with jis "13101" and no landmarkName turns the history
                // address with governmentCode "13101" into a header row showing only its
                // autonomyName.
                if (locations.any { l -> l.jis == it.governmentCode && l.landmarkName == null }) {
                    HistoryAddressHeaderItem(it.autonomyName)
                } else {
                    HistoryAddressItem(it, this)
                }
            })
            // With empty history, the header, clear row and get-current-location row are all left
            // out.
            result.add(HistoryClearItem(this))
            result.add(GetCurrentLocationItem())
        }

        if (currentLocationItem != null) {
            result.add(currentLocationItem!!)
        }

        // Registered addresses use the same match on government code and missing landmark as
        // history.
        result.addAll(registeredAddresses.map {
            if (locations.any { l -> l.jis == it.governmentCode && l.landmarkName == null }) {
                RegisteredAddressHeaderItem(it.autonomyName)
            } else {
                RegisteredAddressItem(it, this)
            }
        })

        return result
    }

    fun setRegisteredAddresses(addressList: List<Address>) {
        registeredAddresses.clear()
        registeredAddresses.addAll(addressList)
    }

    fun showCurrentLocation() {
        // Takes effect only at the next refresh.
        currentLocationItem = CurrentLocationItem(this)
    }

    fun showCurrentSettingEmpty() {
        currentSettingItem = CurrentSettingItem()
    }

    fun showCurrentSettingEmptyFromLifetool() {
        currentSettingItem = CurrentSettingItem(showMessage = true)
    }

    fun setHistoryAddresses(addressList: List<Address>) {
        historyAddresses.clear()
        historyAddresses.addAll(addressList)
    }

    fun setLocations(locationList: List<Locations.Location>) {
        locations.clear()
        locations.addAll(locationList)
    }

    fun refresh() {
        if (updateItems()) {
            // Rebinds every row, since no per-item differences are computed.
            notifyDataSetChanged()
        }
    }

    override fun selectAddress(address: Address) {
        eventListener.selectAddress(address)
    }

    override fun requestCurrentLocation() {
        eventListener.requestCurrentLocation()
    }

    override fun onClearHistoryRequested() {
        eventListener.onClearHistoryRequested()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // RecyclerView passes only positions below getItemCount, which stay within items.
        return items[position].getViewType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (items.getOrNull(position) as? RegionItem<RegionHolder>)?.bind(holder as RegionHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            ViewType.HISTORY_HEADER.ordinal -> HistoryHeaderHolder.FACTORY.create(parent)
            // Both empty-setting variants share one holder.
            ViewType.CURRENT_SETTING_EMPTY.ordinal, ViewType.CURRENT_SETTING_EMPTY_FROM_LIFETOOL.ordinal -> CurrentSettingEmptyHolder.FACTORY.create(parent)
            ViewType.HISTORY.ordinal -> HistoryHolder.FACTORY.create(parent)
            ViewType.REGISTERED_HISTORY.ordinal -> RegisteredHistoryHolder.FACTORY.create(parent)
            ViewType.HISTORY_CLEAR.ordinal -> HistoryClearHolder.FACTORY.create(parent)
            ViewType.ADDRESS_HEADER.ordinal -> AddressHeaderHolder.FACTORY.create(parent)
            ViewType.GET_CURRENT_LOCATION.ordinal -> GetCurrentLocationHolder.FACTORY.create(parent)
            ViewType.ADDRESS.ordinal -> AddressHolder.FACTORY.create(parent)
            ViewType.REGISTERED_ADDRESS.ordinal -> RegisteredAddressHolder.FACTORY.create(parent)
            else -> throw IllegalArgumentException()
        }
    }
}
