/*
 * Shows a two-button dialog and reports the pressed button to the listener along with the request
 * code, logging views and clicks through a ServiceLogger. The layout is inflated in onCreateDialog
 * and stored through the binding delegate, so binding must not be read before that call;
 * onActivityCreated then wires the buttons. onAttach sets the logger's parent screen from a
 * ScreenProvider host before onResume logs the view.
 */
package jp.co.weltalin.android.yjtop.home

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.databinding.LayoutRestrictHibernationDialogBinding
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.common.BindingDelegate
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

/**
 * Every parameter has a default, so a no-argument constructor exists for the framework; the
 * defaults take the screen size service from DomainRegistry and create a new logger.
 */
class RestrictHibernationDialogFragment(
    private val screenSizeService: ScreenSizeService = DomainRegistry.getInstance().screenSizeService,
    private val serviceLogger: ServiceLogger<RestrictHibernationLogModule> = ServiceLogger(RestrictHibernationLogModule())
) : AbstractDialogFragment() {

    private val bindingDelegate: BindingDelegate = BindingDelegates.create(this)

    private var binding: LayoutRestrictHibernationDialogBinding by bindingDelegate

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = LayoutRestrictHibernationDialogBinding.inflate(requireActivity().layoutInflater)

        val dialog = Dialog(requireContext())
        // Must be called before setContentView; removing the title leaves only the inflated layout
        // in the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)

        // 大きい画面では幅を内容に合わせる
        dialog.window?.apply {
            if (screenSizeService.isLargeScreen()) {
                setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                // Smaller screens span the full width, while the height still follows the content.
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }

        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.positiveButton.setOnClickListener {
            serviceLogger.logClick(module.buttonLinks().positive())
            // Reports BUTTON_POSITIVE with no data; when listener is null, only the log and the
            // dismissal happen.
            listener?.onDialogResult(requestCode, DialogInterface.BUTTON_POSITIVE, null)
            // Dismissing with state loss allowed keeps a click that arrives after state is saved
            // from throwing.
            dismissAllowingStateLoss()
        }

        binding.negativeButton.setOnClickListener {
            serviceLogger.logClick(module.buttonLinks().negative())
            listener?.onDialogResult(requestCode, DialogInterface.BUTTON_NEGATIVE, null)
            dismissAllowingStateLoss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ScreenProvider<*>) {
            serviceLogger.setParentScreen(context.getScreen())
        }
    }

    override fun onResume() {
        super.onResume()

        serviceLogger.logView(module.viewLinks().dialog())
    }

    /**
     * Reads the module from the logger on each access; it supplies the link definitions used for
     * click and view logging.
     */
    val module: RestrictHibernationLogModule
        get() = serviceLogger.getModule()
}
