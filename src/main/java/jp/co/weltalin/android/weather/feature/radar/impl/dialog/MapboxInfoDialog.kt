/*
 * Shows a dialog with a list of four entries and, when a time is supplied, a formatted observation
 * time above it. The companion's show and showDialog pack the caller's values into the fragment
 * arguments, and onCreateDialog reads them back when the dialog is built. Tapping an entry first
 * reports the tap to the view model. It then either opens a page through urlRouter or opens
 * TelemetryOptOutDialog, passing on the request key, telemetry flag and fromRadar it received.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import jp.co.weltalin.android.weather.feature.radar.databinding.WrDialogMapboxInfoBinding
import javax.inject.Inject
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.common.router.UrlRouter
import jp.co.weltalin.android.weather.core.viewbinding.viewBinding
import jp.co.weltalin.android.weather.feature.radar.impl.dialog.MapboxInfoViewModel

@AndroidEntryPoint
class MapboxInfoDialog : Hilt_MapboxInfoDialog() {
    /**
     * Assigned in onCreateDialog from the activity's inflater, since a dialog built this way has
     * no parent view to inflate into.
     */
    private var binding by viewBinding<WrDialogMapboxInfoBinding>()

    @Inject
    lateinit var urlRouter: UrlRouter

    private val viewModel: MapboxInfoViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        val fromRadar = arguments.getBoolean(KEY_FROM_RADAR)
        // The flag is set before onShowDialog is called, so it is already in place for that call.
        viewModel.setFromRadar(fromRadar)
        viewModel.onShowDialog()

        val activity = requireActivity()
        binding = WrDialogMapboxInfoBinding.inflate(activity.layoutInflater)

        val items = arrayOf(
            getString(R.string.mapbox_info_about_mapbox),
            getString(R.string.mapbox_info_telemetry),
            getString(R.string.mapbox_info_map_guideline),
            getString(R.string.mapbox_info_explanation),
        )
        // These two values are only read here to be forwarded to TelemetryOptOutDialog when the
        // second entry is tapped.
        val requestKey = arguments.getString(KEY_REQUEST).orEmpty()
        val isTelemetryEnabled = arguments.getBoolean(KEY_TELEMETRY_ENABLED)

        // Whether the key is present decides visibility, not its value, so an observation of 0 is
        // still shown.
        val observation = arguments.containsKey(KEY_OBSERVATION)
        binding.dialogMessage.visibility =
            if (observation) {
                View.VISIBLE
            } else {
                View.GONE
            }

        if (observation) {
            // The long is passed to DateFormat.format as milliseconds since the epoch, and the
            // pattern comes from a string resource.
            val time = DateFormat.format(
                activity.getString(R.string.mapbox_info_observation_format),
                arguments.getLong(KEY_OBSERVATION),
            )
            binding.dialogMessage.text = time
        }

        return AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .setAdapter(
                ArrayAdapter(
                    requireContext(),
                    R.layout.mapbox_info_list_item,
                    items,
                ),
            ) { _, which ->
                // The index follows the order of items above
                when (which) {
                    0 -> {
                        viewModel.onClickMapbox()
                        urlRouter.open(requireContext(), "https://www.mapbox.com/about/maps/")
                    }

                    // Opening an entry from the adapter closes this list dialog, so the opt-out
                    // dialog is added to parentFragmentManager rather than shown inside this one.
                    1 -> {
                        viewModel.onClickTelemetry()
                        TelemetryOptOutDialog.show(
                            parentFragmentManager,
                            requestKey,
                            isTelemetryEnabled,
                            fromRadar,
                        )
                    }

                    2 -> {
                        viewModel.onClickMapGuideline()
                        urlRouter.open(
                            requireContext(),
                            "https://map.example/promo/map_guideline.html",
                        )
                    }

                    3 -> {
                        viewModel.onClickExplanation()
                        urlRouter.open(
                            requireContext(),
                            "https://weather.example/weather/promo/explanation.html",
                        )
                    }
                }
            }
            .create()
    }

    companion object {
        /**
         * The same tag is used to add the dialog and to look it up, which keeps at most one
         * instance in a fragment manager.
         */
        private const val TAG = "MapboxInfoDialog"
        private const val KEY_REQUEST = "KEY_REQUEST"
        private const val KEY_OBSERVATION = "KEY_OBSERVATION"
        private const val KEY_FROM_RADAR = "KEY_FROM_RADAR"
        /**
         * This key is public, while the other argument keys stay private to this class.
         */
        const val KEY_TELEMETRY_ENABLED = "KEY_TELEMETRY_ENABLED"

        /**
         * With the defaults, the time line is hidden and fromRadar is true.
         */
        fun show(
            activity: FragmentActivity,
            requestKey: String,
            isTelemetryEnabled: Boolean,
            observation: Long? = null,
            fromRadar: Boolean = true,
        ) {
            val fragmentManager = activity.supportFragmentManager
            showDialog(fragmentManager, requestKey, isTelemetryEnabled, observation, fromRadar)
        }

        fun showDialog(
            fragmentManager: FragmentManager,
            requestKey: String,
            isTelemetryEnabled: Boolean,
            observation: Long?,
            fromRadar: Boolean,
        ) {
            // Adding a fragment after state is saved would throw, so the call returns and nothing
            // is shown.
            if (fragmentManager.isStateSaved) {
                return
            }

            // A second call while the dialog is already present does nothing.
            val fragment = fragmentManager.findFragmentByTag(TAG)
            if (fragment != null) {
                return
            }

            val dialog = MapboxInfoDialog()
            dialog.arguments = bundleOf(
                KEY_REQUEST to requestKey,
                KEY_TELEMETRY_ENABLED to isTelemetryEnabled,
                KEY_FROM_RADAR to fromRadar,
            )
            // The key is only added for a non-null time, which is what onCreateDialog checks with
            // containsKey.
            if (observation != null) {
                dialog.arguments?.putLong(KEY_OBSERVATION, observation)
            }
            dialog.show(fragmentManager, TAG)
        }
    }
}
