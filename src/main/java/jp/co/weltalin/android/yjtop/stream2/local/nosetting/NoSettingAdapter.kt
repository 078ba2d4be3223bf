package jp.co.weltalin.android.yjtop.stream2.local.nosetting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen

/**
 * The local tab's page before a location is set: one row that asks for a location, whose button
 * opens the location setting ([Listener.openLocationSettings]). Its screen logs its page view while
 * the tab is shown.
 */
class NoSettingAdapter(
    private val fragment: Fragment,
    private val serviceLogger: ServiceLogger2<ServiceScreen>,
    private val listener: Listener
) : RecyclerView.Adapter<NoSettingAdapter.ViewHolder>() {

    interface Listener {
        fun openLocationSettings()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: View = view.findViewById(R.id.local_no_setting_button)
    }

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stream_local_no_setting_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.button.setOnClickListener { listener.openLocationSettings() }
    }

    fun resume() {
        if (fragment.userVisibleHint) serviceLogger.resume()
    }

    fun pause() = serviceLogger.pause()

    fun onUserVisible() {
        if (fragment.userVisibleHint && fragment.isResumed) serviceLogger.resume() else serviceLogger.pause()
    }
}
