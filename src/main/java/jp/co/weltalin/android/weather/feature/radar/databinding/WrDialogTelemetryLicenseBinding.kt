// Written by hand in place of the generated view binding of layout/wr_dialog_telemetry_license.xml (the telemetry license dialog).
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
 * Holds the dialog's root LinearLayout and the three views found under it by id; the private
 * constructor leaves inflate and bind as the only ways to get one.
 */
class WrDialogTelemetryLicenseBinding private constructor(
    private val rootView: LinearLayout,
    val licenseText: TextView,
    val optOutButton: Button,
    val cancelButton: Button,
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
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WrDialogTelemetryLicenseBinding =
            bind(inflater.inflate(R.layout.wr_dialog_telemetry_license, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Casts the view to LinearLayout and looks up license_text, opt_out_button and
         * cancel_button inside it.
         */
        @JvmStatic
        fun bind(view: View): WrDialogTelemetryLicenseBinding =
            WrDialogTelemetryLicenseBinding(
                view as LinearLayout,
                view.findViewById(R.id.license_text),
                view.findViewById(R.id.opt_out_button),
                view.findViewById(R.id.cancel_button),
            )
    }
}
