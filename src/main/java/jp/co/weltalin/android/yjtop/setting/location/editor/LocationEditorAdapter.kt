/*
 * Holds a mutable copy of the locations being edited and binds one row per location.
 * selectedPosition is kept in step with deletions and moves, so the highlight stays on the same
 * location. Drags start only from a row's handle: a touch down there asks the listener to start
 * the drag, LocationTouchCallback hands each move to the presenter, and the presenter passes it
 * back to the view to reorder. The provider builds the presenter with its location and push
 * services, builds the adapter, and takes the listener from the host context.
 */
package jp.co.weltalin.android.yjtop.setting.location.editor

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredAdapter

/**
 * The locations being edited: each row with its delete button and the handle that drags it; the
 * row the editor was opened on is highlighted. The last location cannot be deleted.
 */
class LocationEditorAdapter(private val listener: AdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AdapterListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
        fun onDeleteClicked(location: Locations.Location)
    }

    private val locations = mutableListOf<Locations.Location>()
    /**
     * Index of the highlighted row, or NO_POSITION when there is none; it is set from outside and
     * kept in step by removeLocation and moveItem, but not by setLocations.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    fun getLocations(): List<Locations.Location> = locations.toList()

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun setLocations(locationList: List<Locations.Location>) {
        locations.clear()
        locations.addAll(locationList)
        notifyDataSetChanged()
    }

    fun isEmpty() = locations.isEmpty()

    /**
     * True when one location or none is left, so a delete would empty the list.
     */
    fun shouldWarnOnDelete() = locations.size <= 1

    fun removeLocation(location: Locations.Location) {
        val index = locations.indexOf(location)
        if (index < 0) return
        locations.removeAt(index)
        // Removing a row above the highlighted one shifts it up. With position 2 highlighted,
        // removing position 0 makes it 1, and removing the highlighted row itself clears it.
        if (index < selectedPosition) selectedPosition-- else if (index == selectedPosition) selectedPosition = RecyclerView.NO_POSITION
        notifyItemRemoved(index)
    }

    fun moveItem(dstPosition: Int, srcPosition: Int) {
        locations.add(dstPosition, locations.removeAt(srcPosition))
        selectedPosition = when {
            selectedPosition == srcPosition -> dstPosition
            // With four rows and 1 highlighted, moving row 0 to 2 gives 0 through this branch.
            // Moving row 3 to 0 inserts it above, so the highlighted location stands at 2 through
            // the next branch.
            srcPosition < selectedPosition && dstPosition >= selectedPosition -> selectedPosition - 1
            srcPosition > selectedPosition && dstPosition <= selectedPosition -> selectedPosition + 1
            else -> selectedPosition
        }
        notifyItemMoved(srcPosition, dstPosition)
    }

    override fun getItemCount() = locations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.setting_location_editor_row, parent, false)) {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val location = locations[position]
        LocationRegisteredAdapter.bindLocation(holder.itemView, location)
        holder.itemView.isActivated = position == selectedPosition
        holder.itemView.findViewById<View>(R.id.delete_button).setOnClickListener { listener.onDeleteClicked(location) }
        // Returning false leaves the touch to the view. A press on the handle starts the drag at
        // once, since long-press drag is off.
        holder.itemView.findViewById<View>(R.id.drag_handle).setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) listener.onStartDrag(holder)
            false
        }
    }
}

/** Drags rows up and down by their handle; each move goes through the presenter. */
class LocationTouchCallback(
    private val adapter: LocationEditorAdapter,
    private val presenter: LocationEditorPresenter
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // The move is refused when either row has no bound position or the target lies past the
        // end.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || to >= adapter.itemCount) return false
        presenter.onItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}

/** What [LocationEditorFragment] is made of. */
interface LocationEditorProvider {
    fun createPresenter(view: LocationEditorView): LocationEditorPresenter

    fun createListener(context: Context): LocationEditorFragment.LocationEditorListener

    fun createAdapter(listener: LocationEditorAdapter.AdapterListener): LocationEditorAdapter
}

class DefaultLocationEditorProvider : LocationEditorProvider {
    override fun createPresenter(view: LocationEditorView): LocationEditorPresenter {
        val registry = DomainRegistry.getInstance()
        return LocationEditorPresenter(view, LocationService(registry), PushService(registry))
    }

    /** The host activity sets the title. */
    override fun createListener(context: Context) = context as LocationEditorFragment.LocationEditorListener

    override fun createAdapter(listener: LocationEditorAdapter.AdapterListener) = LocationEditorAdapter(listener)
}
