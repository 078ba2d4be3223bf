/*
 * Adapter for the registered-locations list: the registered locations come first, then two fixed
 * rows, one to add a location and one to choose the main location. A layout resource id serves as
 * the view type, so onCreateViewHolder inflates it directly into an anonymous holder. Taps are
 * forwarded to the AdapterListener. bindLocation is shared with the main-location picker.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Locations

/**
 * The registered locations (the main one marked), then the rows to add a location and to choose the
 * main one.
 */
class LocationRegisteredAdapter(private val listener: AdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AdapterListener {
        fun onAddClicked()
        fun onSettingsClicked()
        fun onLocationSelected(position: Int)
    }

    /**
     * This list is empty until setLocations is called, so the adapter then shows just the two
     * fixed rows.
     */
    private var locations: List<Locations.Location> = emptyList()

    fun setLocations(locations: Locations) {
        this.locations = locations.registeredLocationList
        // This redraws every row, with no per-item diffing.
        notifyDataSetChanged()
    }

    /**
     * With 3 locations there are 5 rows: positions 0 to 2 are locations, 3 is the add row and 4 is
     * the main-select row.
     */
    override fun getItemCount() = locations.size + 2

    override fun getItemViewType(position: Int) = if (position < locations.size) R.layout.location_item else R.layout.region_code_row

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position < locations.size) {
            bindLocation(view, locations[position])
            // The position is read when the tap happens, not captured at bind time, so it follows
            // later moves. It can be NO_POSITION if the holder is no longer bound.
            view.setOnClickListener { listener.onLocationSelected(holder.bindingAdapterPosition) }
        } else if (position == locations.size) {
            view.findViewById<TextView>(R.id.region_code_text).setText(R.string.setting_location_add)
            view.setOnClickListener { listener.onAddClicked() }
        } else {
            view.findViewById<TextView>(R.id.region_code_text).setText(R.string.setting_location_main_select)
            view.setOnClickListener { listener.onSettingsClicked() }
        }
    }

    companion object {
        /** A location row (location_item): "area - landmark" and the main location's mark. */
        fun bindLocation(view: View, location: Locations.Location) {
            // With area "A" and a null or blank landmark the name is "A"; with landmark "B" it is
            // "A - B".
            view.findViewById<TextView>(R.id.location_name).text =
                if (location.landmarkName.isNullOrBlank()) location.areaName else "${location.areaName} - ${location.landmarkName}"
            view.findViewById<View>(R.id.location_main).visibility = if (location.linkFlag) View.VISIBLE else View.GONE
        }
    }
}
