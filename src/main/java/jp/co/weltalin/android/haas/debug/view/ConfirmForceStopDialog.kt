/*
 * Shows a dialog with the package name and, for every FeatureType, the stopped flag that
 * CheckForceStopUseCase reports. onCreate builds the use case. onCreateDialog blocks while each
 * check runs on ioScope and appends whatever the callback passes. onDestroy cancels the job behind
 * ioScope.
 */
package jp.co.weltalin.android.haas.debug.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

internal class ConfirmForceStopDialog : DialogFragment() {

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase

    /**
     * Parent of every check launched on ioScope; because it is a SupervisorJob, one failing check
     * does not cancel the others.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkForceStopUseCase = CheckForceStopUseCase(
            requireContext(),
            HaasSdkState(ServiceType.Unknown, null)
        )
    }

    /**
     * runBlocking holds the return until every check has joined, so the message is complete before
     * the dialog is built from it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = runBlocking {
        val message = buildString {
            append("[ SDK Version ]\n2.1.1\n\n[ Package Name ]\n")
            append(requireContext().packageName)
            append("\n\n[ Is Stopped ]\n")
            // Check each feature in turn and wait for its result before the next one
            FeatureType.values().forEach {
                checkForceStopUseCase(ioScope, it) { isStopped ->
                    append("${it.value} : $isStopped")
                    append("\n")
                }.join()
            }
        }

        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.haas_sdk_force_stop_state)
            .setMessage(message)
            .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any check still running on ioScope once the fragment is destroyed.
        job.cancel()
    }
}
