/*
 * Shows log lines in a plain single-text list, one row per added entry, and colours each row from
 * substrings found in its text. Entries are appended in order through add and read back by
 * position, so row order is insertion order. getView reuses recycled row views through a
 * ViewHolder kept in the view's tag, then sets the text, a text colour and a background colour on
 * every call.
 */
package jp.co.weltalin.android.haas.debug.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import jp.co.weltalin.android.haas.storevisit.common.util.SvSavePointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendPointStatusType
import jp.co.weltalin.android.haas.util.ServiceType

class HaasLogAdapter(val context: Context) : BaseAdapter() {
    private var layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Backing store for the rows, and the only shared state; the same index serves getCount,
     * getItem and getView.
     */
    private var haasLogDataList: MutableList<HaasLogData> = mutableListOf()
    /**
     * Only appends and does not notify observers, so an attached list shows the new row after
     * notifyDataSetChanged is called.
     */
    fun add(haasLogData: HaasLogData) {
        haasLogDataList.add(haasLogData)
    }

    override fun getCount(): Int {
        return haasLogDataList.size
    }

    /**
     * A position outside 0 until getCount makes the list access throw.
     */
    override fun getItem(position: Int): Any? {
        return haasLogDataList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        // A new row is inflated and given a holder only when there is no recycled view; otherwise
        // the holder comes back from the recycled view's tag, so the tag must always hold a
        // ViewHolder.
        if (convertView == null) {
            view = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
            holder = ViewHolder()
            holder.textView = view.findViewById(android.R.id.text1)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        holder.textView.text = haasLogDataList[position].text
        // Text colour is set on every call so that a recycled row does not keep the colour of the
        // entry it showed before.
        holder.textView.setTextColor(
            when {
                // Branches are checked in order, so a line that holds both a saved or sent status
                // and "Error" is shown blue, not red.
                holder.textView.text.contains(SvSavePointStatusType.EventSaved.value) ||
                        holder.textView.text.contains(SvSendPointStatusType.EventSent.value) -> {
                    Color.BLUE
                }
                holder.textView.text.contains("Error") -> {
                    Color.RED
                }
                else -> {
                    Color.BLACK
                }
            }
        )
        // The first matching branch decides the background, so a line naming several services gets
        // the colour of the earliest one listed here; several branches share the same colour.
        val color = when {
            holder.textView.text.contains(ServiceType.SavePointWorker.value) ||
                    holder.textView.text.contains(ServiceType.SendPointWorker.value) -> { // 通過イベントは緑
                "#eafff0"
            }
            holder.textView.text.contains(ServiceType.SaveHaasLocationWorker.value) ||
                    holder.textView.text.contains(ServiceType.SendLocationWorker.value) -> { // 位置情報は青
                "#eaf0ff"
            }
            holder.textView.text.contains(ServiceType.SaveSensorEventWorker.value) ||
                    holder.textView.text.contains(ServiceType.SendLastLocationWorker.value) -> { // SENSOR_EVENT は紫
                "#f0eaff"
            }
            holder.textView.text.contains(ServiceType.SaveSvLocationWorker.value) -> {
                "#eafdff"
            }
            holder.textView.text.contains(ServiceType.UserBasicInfoWorker.value) -> { // UserBasicInfo
                "#f0eaff"
            }
            holder.textView.text.contains(ServiceType.AgoopJobIntentService.value) ||
                    holder.textView.text.contains(ServiceType.HaasNetworkLogging.value) -> {
                "#ffffea"
            }
            holder.textView.text.contains(ServiceType.PredictEdgeWorker.value) -> { // PredictEdge
                "#eafdff"
            }
            holder.textView.text.contains(ServiceType.SetSchedule.value) -> { // SetSchedule
                "#fff6f6"
            }
            holder.textView.text.contains(ServiceType.Unknown.value) -> { // UNKNOWN
                "#fff0f0"
            }
            else -> { // その他は背景なし
                ""
            }
        }
        // The transparent branch clears any background a recycled row still had from a matching
        // entry.
        if (color.isNotEmpty()) {
            holder.textView.setBackgroundColor(Color.parseColor(color))
        } else {
            holder.textView.setBackgroundColor(Color.TRANSPARENT)
        }
        return view
    }

    /**
     * One log line; equality and hashing come from the text alone, so duplicate lines compare
     * equal.
     */
    data class HaasLogData(
        val text: String
    )

    class ViewHolder {
        lateinit var textView: TextView
    }
}
