/*
 * Shows a login prompt as a title-less dialog that cannot be cancelled, loads an image into it and
 * reports which of its two buttons was pressed. onAttach first takes the host's screen for
 * logging, and onCreateDialog then inflates the binding and sizes the window. onActivityCreated
 * reads that binding to load the image and wire the buttons, so it must run after onCreateDialog.
 * onResume logs a view, and each button logs a click, sends its result with the fragment's request
 * code to the listener and dismisses. The constructor's defaults supply the screen size, logging
 * and image services, and any of them can be passed in instead.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import jp.co.weltalin.android.yjtop.databinding.LayoutSettingLocationLoginForceDialogBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingLogScreen
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

/**
 * ログインを強制するDialog
 */
class LocationRegisteredForceLoginDialogFragment(
    private val screenSizeService: ScreenSizeService = DomainRegistry.getInstance().screenSizeService,
    private val serviceLogger: ServiceLogger<LocationSettingLogScreen> = ServiceLogger(LocationSettingLogScreen()),
    private val picassoModule: PicassoModule = DefaultPicassoModule()
) : AbstractDialogFragment() {

    companion object

    /**
     * Set in onCreateDialog and read by onActivityCreated and the button handlers.
     */
    private var binding: LayoutSettingLocationLoginForceDialogBinding by BindingDelegates.create(this)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        picassoModule.loadImage(
            "https://img.example/images/weather/popup/phone_setting_popup_img_01.png",
            binding.appealImage
        )
        binding.positiveButton.setOnClickListener { onConfirmClicked(it) }
        binding.negativeButton.setOnClickListener { onCancelClicked(it) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as? ScreenProvider<*>)?.let {
            // The logs of a host that is a ScreenProvider carry the host's screen.
            serviceLogger.setParentScreen(it.getScreen())
        }
    }

    /**
     * Builds the binding here rather than in a view callback, so the dialog's content and the
     * later image and button setup share one binding.
     */
    override fun onCreateDialog(saveInstanceState: Bundle?): Dialog {
        binding = LayoutSettingLocationLoginForceDialogBinding.inflate(requireActivity().layoutInflater)

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.window?.apply {
            // Tablets size the window to its content, while phones stretch it to the full screen
            // width, with height wrapping the content in both cases.
            if (screenSizeService.isTablet) {
                setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        // Back presses and outside taps do not close it, so the dialog only goes away through one
        // of the two buttons, and each of them sends a result.
        setCancelable(false)
        return dialog
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to the foreground logs the view again.
        serviceLogger.logView(getLoggerModule().loginForce.view())
    }

    private fun onConfirmClicked(view: View) {
        serviceLogger.logClick(getLoggerModule().loginForce.positive())

        // A null listener skips the result, but the click is still logged and the dialog still
        // dismissed; no extra params are sent.
        listener?.onDialogResult(requestCode, DialogInterface.BUTTON_POSITIVE, null)
        // Dismissing with state loss allowed avoids an exception when the click lands after the
        // host has saved its state.
        dismissAllowingStateLoss()
    }

    private fun onCancelClicked(view: View) {
        serviceLogger.logClick(getLoggerModule().loginForce.negative())

        listener?.onDialogResult(requestCode, DialogInterface.BUTTON_NEGATIVE, null)
        dismissAllowingStateLoss()
    }

    fun getLoggerModule(): LocationSettingLogScreen = serviceLogger.getModule()
}
