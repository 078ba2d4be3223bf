package jp.co.weltalin.android.yjtop.setting.location.region

import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.setting.location.region.RegionCodeAdapter.ViewType

/**
 * One row of [RegionCodeAdapter]: its view type (a [ViewType] ordinal) and how it fills its holder.
 * Rows compare equal by content, so the adapter redraws only when the rebuilt list differs.
 */
abstract class RegionItem<H : RegionHolder> {
    abstract fun getViewType(): Int
    abstract fun bind(holder: H)
}

/** No location set yet; from the life tool it also says what the location is for. */
data class CurrentSettingItem(val showMessage: Boolean = false) : RegionItem<CurrentSettingEmptyHolder>() {
    override fun getViewType() =
        (if (showMessage) ViewType.CURRENT_SETTING_EMPTY_FROM_LIFETOOL else ViewType.CURRENT_SETTING_EMPTY).ordinal

    override fun bind(holder: CurrentSettingEmptyHolder) = holder.bind(showMessage)
}

data class HistoryHeaderItem(val isFirst: Boolean) : RegionItem<HistoryHeaderHolder>() {
    override fun getViewType() = ViewType.HISTORY_HEADER.ordinal
    override fun bind(holder: HistoryHeaderHolder) = holder.bind(isFirst)
}

data class HistoryAddressItem(val address: Address, val listener: Listener) : RegionItem<HistoryHolder>() {
    interface Listener {
        fun selectAddress(address: Address)
    }

    override fun getViewType() = ViewType.HISTORY.ordinal
    override fun bind(holder: HistoryHolder) = holder.bind(address) { listener.selectAddress(address) }
}

/** A history address that is already a registered location: shown, not chosen again. */
data class HistoryAddressHeaderItem(val name: String) : RegionItem<RegisteredHistoryHolder>() {
    override fun getViewType() = ViewType.REGISTERED_HISTORY.ordinal
    override fun bind(holder: RegisteredHistoryHolder) = holder.bind(name)
}

data class HistoryClearItem(val listener: Listener) : RegionItem<HistoryClearHolder>() {
    interface Listener {
        fun onClearHistoryRequested()
    }

    override fun getViewType() = ViewType.HISTORY_CLEAR.ordinal
    override fun bind(holder: HistoryClearHolder) = holder.bind { listener.onClearHistoryRequested() }
}

/** The heading under the history, over the current-location row and the regions. */
class GetCurrentLocationItem : RegionItem<AddressHeaderHolder>() {
    override fun getViewType() = ViewType.ADDRESS_HEADER.ordinal
    override fun bind(holder: AddressHeaderHolder) = holder.bind()
    override fun equals(other: Any?) = other is GetCurrentLocationItem
    override fun hashCode() = ViewType.ADDRESS_HEADER.hashCode()
}

data class CurrentLocationItem(val listener: Listener) : RegionItem<GetCurrentLocationHolder>() {
    interface Listener {
        fun requestCurrentLocation()
    }

    override fun getViewType() = ViewType.GET_CURRENT_LOCATION.ordinal
    override fun bind(holder: GetCurrentLocationHolder) = holder.bind { listener.requestCurrentLocation() }
}

data class RegisteredAddressItem(val address: Address, val listener: Listener) : RegionItem<AddressHolder>() {
    interface Listener {
        fun selectAddress(address: Address)
    }

    override fun getViewType() = ViewType.ADDRESS.ordinal
    override fun bind(holder: AddressHolder) = holder.bind(address) { listener.selectAddress(address) }
}

/** A region that is already a registered location: shown, not chosen again. */
data class RegisteredAddressHeaderItem(val name: String) : RegionItem<RegisteredAddressHolder>() {
    override fun getViewType() = ViewType.REGISTERED_ADDRESS.ordinal
    override fun bind(holder: RegisteredAddressHolder) = holder.bind(name)
}
