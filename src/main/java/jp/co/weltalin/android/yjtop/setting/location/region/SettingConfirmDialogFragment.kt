/*
 * Asks the user to confirm adding the location passed in the "address" argument, with an option to
 * make it the main location. The view is inflated in onCreateView and filled in onViewCreated, and
 * the window is sized in onActivityCreated once the dialog exists. Confirm reports BUTTON_POSITIVE
 * with a bundle holding the address and a "main" flag. Cancel reports BUTTON_NEGATIVE with no
 * data. Both go through listener with requestCode, then dismiss the dialog.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.domain.model.Address

import jp.co.weltalin.android.yjtop.databinding.SettingConfirmDialogBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

class SettingConfirmDialogFragment @JvmOverloads constructor(
    private val screenSizeService: ScreenSizeService = DomainRegistry.ensureInstance().screenSizeService
) : AbstractDialogFragment() {

    companion object

    private var binding: SettingConfirmDialogBinding by BindingDelegates.create(this)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tablets get a window that wraps its content in both directions. Phones stretch to full
        // width and wrap only the height.
        dialog?.window?.run {
            if (screenSizeService.isTablet()) {
                setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    override fun onCreateDialog(saveInstanceState: Bundle?): Dialog {
        isCancelable = true
        return Dialog(requireActivity()).apply {
            // Android requires window features to be requested before content is added, so the
            // title bar is removed here when the dialog is created.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is stored through the delegate so that onViewCreated and the click listeners
        // can reach the views later.
        binding = SettingConfirmDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument, or one that is not an Address, gives null, and the label then shows
        // no text.
        val address = arguments?.getSerializable("address") as? Address
        val forceMain = arguments?.getBoolean("force_main") ?: false
        binding.addLocation.text = address?.autonomyName
        // When the location will be main anyway, the make1st checkbox has no effect and is hidden.
        if (forceMain) {
            binding.make1st.visibility = View.GONE
        }
        binding.confirm.setOnClickListener {
            listener?.onDialogResult(
                requestCode,
                Dialog.BUTTON_POSITIVE,
                Bundle().apply {
                    putSerializable("address", address)
                    // For example, forceMain false with the box checked gives main true, and
                    // forceMain false with the box unchecked gives false. With forceMain true,
                    // main is true whatever the hidden box holds.
                    val newForceMain = forceMain || binding.make1st.isChecked
                    putBoolean("main", newForceMain)
                }
            )
            // dismissAllowingStateLoss lets the dismissal go through even if the host state has
            // already been saved.
            dismissAllowingStateLoss()
        }
        binding.cancel.setOnClickListener {
            listener.onDialogResult(
                requestCode,
                Dialog.BUTTON_NEGATIVE,
                null
            )
            dismissAllowingStateLoss()
        }
    }

}
