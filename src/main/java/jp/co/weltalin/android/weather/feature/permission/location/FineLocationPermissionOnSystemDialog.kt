/*
 * Asks the user to allow precise location and reports the answer to whoever asked. show adds the
 * dialog under a fixed tag and passes the caller's request key as an argument. listenForResult
 * registers on the activity's fragment manager and turns the posted KEY_RESULT boolean into a
 * callback. The positive button posts true and then calls PermissionActions.requestPermission, and
 * any cancel posts false. A caller should register with listenForResult using the same key it
 * passes to show.
 */
package jp.co.weltalin.android.weather.feature.permission.location

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

/**
 * 正確な位置情報の利用をシステムに許可してもらうダイアログです。
 */
class FineLocationPermissionOnSystemDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.fine_location_permission_title)
            .setMessage(R.string.fine_location_permission_message)
            .setPositiveButton(R.string.fine_location_permission_positive) { _, _ -> requestSystemPermission() }
            .setNegativeButton(R.string.fine_location_permission_negative, ::onNegativeButtonClick)
            .create()
    }

    /**
     * 正確な位置情報を求めるダイアログのOKタップ時の処理。
     */
    private fun requestSystemPermission() {
        // リクエスターに対してリクエスト結果を送る
        requireArguments().getString("KEY_REQUEST")
            .orEmpty()
            .takeIf { it.isNotEmpty() }
            ?.let {
                // A missing or empty key skips only this notification; the system request below
                // still runs.
                parentFragmentManager.setFragmentResult(
                    it,
                    bundleOf("KEY_RESULT" to true),
                )
            }
        // 実際のリクエスト
        PermissionActions.requestPermission(requireActivity())
    }

    /**
     * The negative button, a back press and an outside tap all land here and post false.
     */
    override fun onCancel(dialog: DialogInterface) {
        // リクエスターに対してキャンセルが通知される
        requireArguments().getString("KEY_REQUEST").orEmpty()
            .takeIf { it.isNotEmpty() }
            ?.let {
                parentFragmentManager.setFragmentResult(
                    it,
                    bundleOf("KEY_RESULT" to false),
                )
            }
    }

    /* フラグメントの表示系 */

    companion object {

        private fun onNegativeButtonClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        /**
         * [requestKey]がpublishされたタイミングで[listener]を呼び出します。
         */
        fun listenForResult(activity: FragmentActivity, requestKey: String, listener: (Boolean) -> Unit) {
            observeResult(
                fragmentManager = activity.supportFragmentManager,
                lifecycleOwner = activity,
                requestKey = requestKey,
                listener = listener
            )
        }

        private fun observeResult(
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            requestKey: String,
            listener: (Boolean) -> Unit,
        ) {
            // There is one listener per key: registering again replaces the earlier listener.
            // Results are delivered only while lifecycleOwner is at least STARTED.
            fragmentManager.setFragmentResultListener(
                requestKey,
                lifecycleOwner
            ) { resultKey, result -> dispatchResult(listener, resultKey, result) }
        }

        private fun dispatchResult(listener: (Boolean) -> Unit, resultKey: String, result: Bundle) {
            // A bundle without KEY_RESULT reads as false.
            listener(
                result.getBoolean("KEY_RESULT")
            )
        }

        /**
         * ダイアログの表示リクエストをします。
         * リクエストの結果は [listenForResult] で受け取ってください。
         * @param requestKey レスポンスを重複なく受け取るためのリクエストキー
         */
        fun show(activity: FragmentActivity, requestKey: String) {
            showDialog(activity.supportFragmentManager, requestKey)
        }

        private fun showDialog(manager: FragmentManager, requestKey: String) {
            // A show committed after state is saved would throw, so the request is dropped rather
            // than queued.
            if (manager.isStateSaved) {
                return
            }
            val tag = "LocationPermissionDialog"
            // While a dialog with this tag exists, later calls are ignored, even when they pass a
            // different request key.
            if (manager.findFragmentByTag(tag) != null) {
                return
            }
            val fragment = FineLocationPermissionOnSystemDialog().apply {
                arguments = bundleOf("KEY_REQUEST" to requestKey)
            }
            fragment.show(manager, tag)
        }
    }
}
