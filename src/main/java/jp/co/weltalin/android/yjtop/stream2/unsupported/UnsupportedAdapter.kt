/*
 * Feeds a RecyclerView exactly one row built from the setting tab's error text and image. It also
 * ties its screen logger to whether the fragment is both resumed and the visible page. The host
 * fragment must forward its resume, pause and visibility-hint changes to the three on* methods.
 * Logging resumes only when both conditions hold, and it pauses when either is lost.
 */
package jp.co.weltalin.android.yjtop.stream2.unsupported

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen

/**
 * The page of a tab that this app can't show: one row with the tab's served error image (none when
 * it has no address) and text. Its screen logs its page view while the tab is shown.
 */
class UnsupportedAdapter(
    private val fragment: Fragment,
    private val serviceLogger: ServiceLogger2<ServiceScreen>,
    private val settingTab: StreamTabs.SettingTab,
    private val picassoModule: PicassoModule = DefaultPicassoModule()
) : RecyclerView.Adapter<UnsupportedAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.unsupported_image)
        val text: TextView = view.findViewById(R.id.unsupported_text)
    }

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stream_unsupported_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = settingTab.errorText
        // An empty address becomes null, which hides the image; the load is still requested with
        // that null.
        val imageUrl = settingTab.errorImageUrl.takeIf { it.isNotEmpty() }
        holder.image.visibility = if (imageUrl == null) View.GONE else View.VISIBLE
        picassoModule.loadImage(imageUrl, holder.image)
    }

    fun onParentResume() {
        // A resumed fragment that is not the visible page keeps its logger paused.
        if (fragment.userVisibleHint) serviceLogger.resume()
    }

    fun onParentPause() = serviceLogger.pause()

    fun onVisibleHintChanged() {
        // Both checks are needed: a hint that turns true before resume must wait for
        // onParentResume.
        if (fragment.userVisibleHint && fragment.isResumed) serviceLogger.resume() else serviceLogger.pause()
    }
}
