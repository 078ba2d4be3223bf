/*
 * Builds a debug dialog that lists the stored myspot entries and their last-update time, and lets
 * the user delete them all, add one from a typed latitude, longitude and threshold, or switch
 * myspot between enabled and disabled. onCreateDialog reads everything from one
 * DebugMyspotDataSource and wires each button to showConfirmDialog, so a change happens only after
 * a second OK. That OK runs the change and then dismisses this fragment, so the list and labels
 * are read again only when the dialog is reopened.
 */
package jp.co.weltalin.android.haas.storevisit.logging.debug.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import jp.co.weltalin.android.haas.storevisit.R
import jp.co.weltalin.android.haas.storevisit.logging.debug.util.DebugMyspotDataSource

@Deprecated(level = DeprecationLevel.WARNING, message = "Not used in release.")
class ConfirmMyspotDialog : DialogFragment() {
    /**
     * Opens a second alert over this one: Cancel does nothing, while OK runs the callback first
     * and then closes this fragment, so the change is done before the dialog goes away.
     */
    private fun showConfirmDialog(
        title: String,
        message: String? = null,
        callback: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { _, _ ->
                callback()
                dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This one instance serves every handler below, so all reads and writes in the dialog go
        // through it.
        val dataSource = DebugMyspotDataSource(requireContext())
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_myspot, null)
        view.findViewById<TextView>(R.id.myspotList).let {
            it.text = dataSource.myspot.joinToString("\n")
        }
        view.findViewById<TextView>(R.id.lastUpdated).text = dataSource.myspotTimeString

        // The label is fixed here from the flag at creation; it matches what the click handler
        // decides only because any confirmed change closes the dialog.
        view.findViewById<Button>(R.id.myspotButton).let { button ->
            button.text =
                if (dataSource.isMyspotDisabled) getString(R.string.enable_myspot) else getString(R.string.disable_myspot)
        }

        view.findViewById<Button>(R.id.deleteAllButton).setOnClickListener {
            showConfirmDialog(
                title = "マイスポットを削除しますか？",
                callback = {
                    dataSource.deleteMyspot()
                    Toast.makeText(
                        requireActivity(),
                        R.string.success_delete_myspot,
                        Toast.LENGTH_LONG
                    ).show()
                }
            )
        }

        view.findViewById<Button>(R.id.myspotAddButton).setOnClickListener {
            // All three fields must parse: an empty or non-numeric entry, or a decimal threshold
            // such as 1.5, throws before any confirmation is shown.
            try {
                val lat =
                    view.findViewById<EditText>(R.id.myspotLatEdit).text.toString()
                        .toDouble()
                val lon =
                    view.findViewById<EditText>(R.id.myspotLonEdit).text.toString()
                        .toDouble()
                val threshold =
                    view.findViewById<EditText>(R.id.myspotThresholdEdit).text.toString()
                        .toInt()

                showConfirmDialog(
                    title = "緯度=$lat, 経度=$lon, 閾値=$threshold \nを追加しますか？",
                    callback = {
                        dataSource.addMyspot(lat, lon, threshold)
                        Toast.makeText(
                            requireActivity(),
                            R.string.success_add_myspot,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                )
            } catch (e: Exception) {
                // The error mark goes on the add button and nothing is added.
                view.findViewById<Button>(R.id.myspotAddButton).error = "数字を入力"
            }
        }

        view.findViewById<Button>(R.id.myspotButton).setOnClickListener { _ ->
            val title: String
            val msg: String
            val callback: () -> Unit
            // The flag is read again at click time: when disabled, OK enables myspot with a note
            // that it is reset; otherwise OK disables it with a note that the current entries are
            // deleted.
            if (dataSource.isMyspotDisabled) {
                title = "マイスポットを有効にしますか？"
                msg = "マイスポットは初期化されます"
                callback = {
                    dataSource.enableMyspot()
                    Toast.makeText(
                        requireActivity(),
                        R.string.success_enable_myspot,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                title = "マイスポットを無効にしますか？"
                msg = "現在のマイスポットは削除されます。"
                callback = {
                    dataSource.disableMyspot()
                    Toast.makeText(
                        requireActivity(),
                        R.string.success_disable_myspot,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            showConfirmDialog(
                title = title,
                message = msg,
                callback = callback
            )
        }

        // The inflated layout is the whole content, and this outer dialog adds no buttons of its
        // own.
        return AlertDialog.Builder(requireActivity())
            .setView(view)
            .create()
    }
}
