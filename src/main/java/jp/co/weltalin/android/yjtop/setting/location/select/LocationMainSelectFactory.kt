/*
 * Builds the main-location picker's presenter, host listener and adapter. The adapter draws one
 * location_item row per location through LocationRegisteredAdapter.bindLocation, so its rows match
 * the registered list's rows, main mark included. A tap hands the tapped Location to the listener.
 */
package jp.co.weltalin.android.yjtop.setting.location.select

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredAdapter

/** What [LocationMainSelectFragment] is made of. */
interface LocationMainSelectFactory {
    fun createPresenter(view: LocationMainSelectView): LocationMainSelectPresenter

    fun createListener(context: Context): LocationMainSelectFragment.LocationMainSelectListener

    fun createAdapter(listener: LocationMainSelectAdapter.LocationClickListener): LocationMainSelectAdapter
}

class DefaultLocationMainSelectFactory : LocationMainSelectFactory {
    override fun createPresenter(view: LocationMainSelectView): LocationMainSelectPresenter {
        val registry = DomainRegistry.getInstance()
        // Each call creates fresh LocationService and PushService instances over the registry.
        return LocationMainSelectPresenter(view, LocationService(registry), PushService(registry))
    }

    /** The host activity sets the title. */
    override fun createListener(context: Context) = context as LocationMainSelectFragment.LocationMainSelectListener

    override fun createAdapter(listener: LocationMainSelectAdapter.LocationClickListener) = LocationMainSelectAdapter(listener)
}

/** The registered locations, the main one marked; a tap makes a location the main one. */
class LocationMainSelectAdapter(private val listener: LocationClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface LocationClickListener {
        fun onLocationClick(location: Locations.Location)
    }

    /**
     * The list starts empty, so the picker shows no rows until setLocations is called.
     */
    private var locations: List<Locations.Location> = emptyList()

    fun setLocations(locations: List<Locations.Location>) {
        this.locations = locations
        // This redraws the whole list.
        notifyDataSetChanged()
    }

    /**
     * There are no extra fixed rows here, unlike the registered-locations adapter.
     */
    override fun getItemCount() = locations.size

    /**
     * There is only one view type, so viewType is ignored and location_item is always inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.location_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val location = locations[position]
        LocationRegisteredAdapter.bindLocation(holder.itemView, location)
        // The listener gets the Location captured at bind time rather than a position.
        holder.itemView.setOnClickListener { listener.onLocationClick(location) }
    }
}
