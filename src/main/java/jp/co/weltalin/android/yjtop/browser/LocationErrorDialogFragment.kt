/*
 * Shows a location permission error dialog in one of two variants and logs its view and button
 * click through a service logger. newInstance stores the ErrorType in the arguments, and onCreate
 * reads it back into errorType. onCreateDialog, onResume and the button click then use errorType
 * to choose the texts, the icon and the log entries, so none of them may run before onCreate. The
 * logger is created lazily from moduleProvider on first use.
 */
package jp.co.weltalin.android.yjtop.browser

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.LocationErrorBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingLogScreen

class LocationErrorDialogFragment : DialogFragment() {

    internal val module: LocationSettingLogScreen
        get() = presenter.getModule()

    /**
     * First accessed in onAttach when the host is a ScreenProvider; otherwise it is created on the
     * first log call or module read.
     */
    private val presenter: ServiceLogger<LocationSettingLogScreen> by lazy { moduleProvider.provide() }

    private var moduleProvider: ServiceLoggerProvider = DefaultServiceLoggerProvider()

    private lateinit var errorType: ErrorType

    /**
     * FULLY shows the icon and EXIST hides it, and each value also picks the title and message
     * strings.
     */
    enum class ErrorType(val isIconVisible: Boolean,
                         @StringRes val titleId: Int,
                         @StringRes val messageId: Int) {
        FULLY(true, R.string.location_permission_need_fully_title, R.string.location_permission_need_fully),
        EXIST(false, R.string.location_permission_need_exist_title, R.string.location_permission_need_exist)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = LocationErrorBinding.inflate(layoutInflater)
        binding.icon.visibility = if (errorType.isIconVisible) View.VISIBLE else View.GONE
        binding.title.setText(errorType.titleId)
        binding.message.setText(errorType.messageId)

        binding.positiveButton.setOnClickListener { onPositiveClick() }

        val pageInfoDialog = Dialog(requireContext()).apply {
            // requestFeature must run before setContentView below, otherwise the window rejects
            // it.
            window?.run {
                // タイトル非表示
                requestFeature(Window.FEATURE_NO_TITLE)
                // 背景を透明にする
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        pageInfoDialog.setContentView(binding.root)
        return pageInfoDialog
    }

    private fun onPositiveClick() {
        val log = when(errorType) {
            ErrorType.FULLY -> module.beacons().fully()
            ErrorType.EXIST -> module.beacons().exist()
        }
        presenter.logClick(log)
        // Allowing state loss avoids an exception if the click lands after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the view log is sent again each time the dialog returns to
        // the foreground.
        val log = when(errorType) {
            ErrorType.FULLY -> module.itemLogs().fully()
            ErrorType.EXIST -> module.itemLogs().exist()
        }
        presenter.logView(log)
    }

    companion object {
        private const val ERROR_TYPE = "error_type"

        fun newInstance(errorType: ErrorType): LocationErrorDialogFragment {
            val fragment = LocationErrorDialogFragment()
            val args = Bundle()
            args.putSerializable(ERROR_TYPE, errorType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ScreenProvider<*>) {
            presenter.setParentScreen(context.getScreen())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or mismatched argument fails fast here, rather than later as an uninitialized
        // lateinit.
        errorType = arguments?.getSerializable(ERROR_TYPE) as? ErrorType ?: throw IllegalArgumentException("errorType is null")
    }
}
