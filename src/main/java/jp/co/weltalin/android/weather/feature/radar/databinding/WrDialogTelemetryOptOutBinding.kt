// Written by hand in place of the generated view binding of layout/wr_dialog_telemetry_opt_out.xml (the telemetry opt-out dialog).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Holds the opt-out dialog's root LinearLayout and its privacy-policy link and two buttons; the
 * private constructor leaves inflate and bind as the only ways to get one.
 */
class WrDialogTelemetryOptOutBinding private constructor(
    private val rootView: LinearLayout,
    val privacyPolicyLink: TextView,
    val optInButton: Button,
    val optOutButton: Button,
) : ViewBinding {
    /**
     * The ViewBinding root, typed as the LinearLayout that bind casts the layout's top view to.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * When attaching, LayoutInflater.inflate returns the parent, so the parent's last child,
         * the view just added, is bound instead. attachToParent = true needs a non-null parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WrDialogTelemetryOptOutBinding =
            bind(inflater.inflate(R.layout.wr_dialog_telemetry_opt_out, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Casts the view to LinearLayout and finds privacy_policy_link, opt_in_button and
         * opt_out_button under it.
         */
        @JvmStatic
        fun bind(view: View): WrDialogTelemetryOptOutBinding =
            WrDialogTelemetryOptOutBinding(
                view as LinearLayout,
                view.findViewById(R.id.privacy_policy_link),
                view.findViewById(R.id.opt_in_button),
                view.findViewById(R.id.opt_out_button),
            )
    }
}
