/*
 * Binds the activity_complete layout by finding each view once, when the binding is built, and
 * exposing it as a property. inflate creates the root without attaching it. It then adds the root
 * to parent only when attachToParent is true and parent is not null.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_complete, written by hand. */
class ActivityCompleteBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Each property has a non-null type, so a layout lacking any of these ids makes construction
     * throw.
     */
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    /**
     * The header view is wrapped in its own nested binding, built from the view found here.
     */
    val header = OnlineappHeaderBinding(rootView.findViewById(R.id.header))
    val procedureTitle: TextView = rootView.findViewById(R.id.procedure_title)
    val municipalityName: TextView = rootView.findViewById(R.id.municipality_name)
    val mailTitle: TextView = rootView.findViewById(R.id.mail_title)
    val senderMailAddress: TextView = rootView.findViewById(R.id.sender_mail_address)
    val completeInfo: TextView = rootView.findViewById(R.id.complete_info)
    val warningOverview: TextView = rootView.findViewById(R.id.warning_overview)
    val openUrlButton: Button = rootView.findViewById(R.id.open_url_button)
    val closeButton: Button = rootView.findViewById(R.id.close_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * JvmOverloads gives Java callers inflate(inflater) and inflate(inflater, parent) as well.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityCompleteBinding =
            ActivityCompleteBinding(inflater.inflate(R.layout.activity_complete, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
