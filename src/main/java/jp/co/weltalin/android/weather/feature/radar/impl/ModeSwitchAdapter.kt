package jp.co.weltalin.android.weather.feature.radar.impl

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * The layer switch under the radar: one item per layer on offer (wind and the snow layers only when
 * available, or the snow layers when asked for at start), each with its badge. A tap reports the
 * layer and the id of its badge (null without one).
 */
internal class ModeSwitchAdapter(
    private val context: Context,
    private val onClick: (RadarMode, String?) -> Unit,
) : RecyclerView.Adapter<ModeSwitchAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var badges: List<RadarViewModel.Badge> = emptyList()
    private var windAvailable = false
    private var windNew = false
    private var rainSnowAvailable = false
    private var snowDepthAvailable = false
    private var snowForced = false
    private var typhoonActive = false
    private var selected = RadarMode.RAIN
    private var modes: List<RadarMode> = layers()

    private fun layers(): List<RadarMode> = RadarMode.entries.filter {
        when (it) {
            RadarMode.WIND -> windAvailable
            RadarMode.RAIN_SNOW -> rainSnowAvailable || snowForced
            RadarMode.SNOW_DEPTH -> snowDepthAvailable || snowForced
            else -> true
        }
    }

    private fun changed() {
        modes = layers()
        notifyDataSetChanged()
    }

    fun submitItems(items: List<RadarViewModel.Badge>) {
        badges = items
        changed()
    }

    /** Wind is new to the switch: its item is marked so. */
    fun setWindAvailable(isNew: Boolean) {
        windNew = isNew
        changed()
    }

    fun setAvailability(wind: Boolean, rainSnow: Boolean, snowDepth: Boolean) {
        windAvailable = wind
        rainSnowAvailable = rainSnow
        snowDepthAvailable = snowDepth
        changed()
    }

    fun forceShowSnowModes() {
        snowForced = true
        changed()
    }

    fun setTyphoonActive(active: Boolean) {
        typhoonActive = active
        changed()
    }

    fun setSelectedMode(mode: RadarMode) {
        selected = mode
        changed()
    }

    /** The layers the switch offers now (the typhoon only with a typhoon). */
    fun switchState(): Set<RadarMode> = modes.filter { it != RadarMode.TYPHOON || typhoonActive }.toSet()

    override fun getItemCount(): Int = modes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(TextView(context).apply { setPadding(24, 16, 24, 16) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val mode = modes[position]
        val badge = badges.firstOrNull { it.mode == mode }
        val label = context.getString(titleOf(mode))
        holder.view.text = listOfNotNull(label, badge?.label?.takeIf { it.isNotEmpty() }, "NEW".takeIf { mode == RadarMode.WIND && windNew })
            .joinToString(" ")
        holder.view.isSelected = mode == selected
        holder.view.isEnabled = mode != RadarMode.TYPHOON || typhoonActive
        holder.view.setOnClickListener { onClick(mode, badge?.id) }
    }

    companion object {
        fun titleOf(mode: RadarMode): Int = when (mode) {
            RadarMode.RAIN -> R.string.l1
            RadarMode.TYPHOON -> R.string.p1
            RadarMode.WIND -> R.string.q1
            RadarMode.LIGHTNING -> R.string.k1
            RadarMode.RAIN_SNOW -> R.string.m1
            RadarMode.SNOW_DEPTH -> R.string.n1
        }
    }
}
