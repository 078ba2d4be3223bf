/*
 * Asks the user to confirm an address for the radar screen: show() packs the address into the
 * arguments, and onCreateDialog reads it back and builds an AlertDialog whose positive button
 * hands it to the activity-scoped RadarViewModel; the opening and both buttons are logged.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import android.app.Dialog
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R as RadarR
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel

class GoDetailDialog : DialogFragment() {

    companion object {
        private const val KEY_ADDRESS = "KEY_ADDRESS"
        private const val TAG_NAME = "GoDetailDialog"

        fun show(activity: FragmentActivity, address: GeolocationAddress) {
            val manager = activity.supportFragmentManager

            // DialogFragment.show commits a transaction, which throws once state is saved, so the
            // request is dropped instead.
            if (manager.isStateSaved) return

            // The tag check keeps at most one instance showing; repeated calls while it is open do
            // nothing.
            if (manager.findFragmentByTag(TAG_NAME) != null) return

            GoDetailDialog().apply {
                arguments = bundleOf(
                    KEY_ADDRESS to address
                )
            }.show(manager, TAG_NAME)
        }
    }

    private val logger by activityViewModels<RadarLogger>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val viewModel = activity.viewModels<RadarViewModel>().value

        val bundle = requireArguments()
        // A missing or unreadable argument falls back to GeolocationAddress.EMPTY, so the dialog
        // still opens.
        val address = kotlin.runCatching {
            BundleCompat.getParcelable(bundle, KEY_ADDRESS, GeolocationAddress::class.java)
        }.getOrNull() ?: GeolocationAddress.EMPTY

        logger.addressLogger.sendAddressOkAndCancel()

        // The title uses areaName, falling back to name when areaName is null.
        return AlertDialog.Builder(activity)
            .setTitle(activity.getString(RadarR.string.B, address.areaName ?: address.name))
            .setPositiveButton(jp.co.weltalin.android.weather.feature.common.R.string.a) { _, _ ->
                viewModel.sendAddress(address)
                logger.addressLogger.sendAddressOk()
            }
            .setNegativeButton(jp.co.weltalin.android.weather.feature.common.R.string.b) { _, _ ->
                logger.addressLogger.sendAddressCancel()
            }
            .create()
    }
}
