/*
 * A debug dialog that shows the stored myspots and their last-change time from
 * DebugMyspotDataSource. It lets the user add a spot, delete all spots, or switch the disabled
 * state. Each action opens a second AlertDialog for confirmation, and its OK button runs the
 * action, shows a toast and dismisses this fragment. The displayed values are read once in
 * onCreateDialog and are never refreshed, so after each confirmed action the fragment is closed
 * rather than updated.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.debug.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.haas.storevisit.R
import jp.co.weltalin.android.haas.storevisit.databinding.DialogMyspotBinding
import jp.co.weltalin.android.haas.storevisit.predict.logging.debug.util.DebugMyspotDataSource

@Deprecated("Not used in release.")
class ConfirmMyspotDialog : DialogFragment() {

    private fun showConfirmDialog(title: Int, message: Int, callback: () -> Unit) {
        // A message id of 0 means the dialog has no message
        showConfirmDialog(getString(title), if (message != 0) getString(message) else null, callback)
    }

    /**
     * OK runs the callback before dismissing this fragment. Cancel closes only the confirmation
     * and leaves this dialog open.
     */
    private fun showConfirmDialog(title: String? = null, message: String? = null, callback: () -> Unit) {
        AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.haas_sdk_ok) { _, _ ->
                callback()
                dismiss()
            }
            .setNegativeButton(R.string.haas_sdk_cancel, null)
            .show()
    }

    private fun showToast(message: Int) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG)
            .show()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogMyspotBinding.inflate(layoutInflater)

        // Inside with, the unqualified data-source calls below, including those in the click
        // listeners, all use this one instance, while getString still resolves to the fragment.
        with(DebugMyspotDataSource(requireContext())) {
            binding.myspotList.setText(getMyspot().joinToString("\n"))
            binding.lastUpdated.setText(this.getMyspotTimeString())
            // The toggle label is chosen once, here, from the disabled state at creation time.
            binding.myspotButton.setText(
                getString(
                    when (isMyspotDisabled()) {
                        true -> R.string.haas_sdk_enable_myspot
                        false -> R.string.haas_sdk_disable_myspot
                    }
                )
            )

            binding.deleteAllButton.setOnClickListener {
                showConfirmDialog(R.string.haas_sdk_confirm_delete_myspot, 0) {
                    deleteMyspot()
                    showToast(R.string.haas_sdk_success_delete_myspot)
                }
            }

            binding.myspotAddButton.setOnClickListener {
                // A blank or non-numeric field throws here. The catch turns that into a toast and
                // an error mark on the add button, and nothing is stored.
                try {
                    val lat = binding.myspotLatEdit.text.toString().toDouble()
                    val lng = binding.myspotLonEdit.text.toString().toDouble()
                    val th = binding.myspotThresholdEdit.text.toString().toInt()

                    // The values are parsed before confirmation, so the callback adds exactly the
                    // numbers shown in the message.
                    val msg = getString(R.string.haas_sdk_confirm_add_myspot, lat, lng, th)
                    showConfirmDialog(message = msg) {
                        addMyspot(lat, lng, th)
                        showToast(R.string.haas_sdk_success_add_myspot)
                    }
                } catch (e: Exception) {
                    showToast(R.string.haas_sdk_add)
                    binding.myspotAddButton.setError(getString(R.string.haas_sdk_myspot_input_error_msg))
                }
            }

            binding.myspotButton.setOnClickListener {
                val title: Int
                val msg: Int
                val callback: () -> Unit
                // The state is checked again at click time, so the chosen action follows what
                // storage holds now, not the label set at creation.
                if (isMyspotDisabled()) {
                    title = R.string.haas_sdk_confirm_enable_myspot
                    msg = R.string.haas_sdk_confirm_enable_myspot_desc
                    callback = {
                        enableMyspot()
                        showToast(R.string.haas_sdk_success_enable_myspot)
                    }
                } else {
                    title = R.string.haas_sdk_confirm_disable_myspot
                    msg = R.string.haas_sdk_confirm_disable_myspot_desc
                    callback = {
                        disableMyspot()
                        showToast(R.string.haas_sdk_success_disable_myspot)
                    }
                }
                showConfirmDialog(title, msg, callback)
            }
        }

        return AlertDialog.Builder(requireActivity())
            .setView(binding.root)
            .create()
    }
}
