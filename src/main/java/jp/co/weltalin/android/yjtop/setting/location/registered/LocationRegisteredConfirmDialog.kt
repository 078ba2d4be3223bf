/*
 * Shows the logged-in user's nickname and registered locations in a dialog that cannot be
 * cancelled, offering two buttons. onCreateDialog inflates the binding and sets it as the content,
 * and onActivityCreated fills it, so the dialog must exist first. Both buttons return params
 * through listener, with confirm as BUTTON_POSITIVE and make1st as BUTTON_NEGATIVE. The service
 * logger takes its parent screen in onAttach, logs a view in onResume and logs each button click.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingLogScreen

import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.databinding.LocationConfirmDialogBinding
import jp.co.weltalin.android.yjtop.databinding.LocationItemBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that the fragment
 * framework can use for recreation.
 */
class LocationRegisteredConfirmDialog(
    private val loginService: LoginService = DomainRegistry.ensureInstance().loginService,
    private val locationService: LocationService = LocationService(DomainRegistry.ensureInstance()),
    private val screenSizeService: ScreenSizeService = DomainRegistry.ensureInstance().screenSizeService,
    private val serviceLogger: ServiceLogger<LocationSettingLogScreen> = ServiceLogger(LocationSettingLogScreen()),
) : AbstractDialogFragment() {

    companion object

    private var binding: LocationConfirmDialogBinding by BindingDelegates.create(this)

    /**
     * The screen is read from the logger on each access, and the log entries come from it.
     */
    val screen: LocationSettingLogScreen
        get() = serviceLogger.getModule()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A blank nickname is shown as the fallback string resource.
        val nickname = loginService.getUserInfo().run {
            if (nickName.isBlank()) {
                requireActivity().getString(R.string.menu_main_no_name)
            } else {
                nickName
            }
        }
        binding.name.text = nickname
        // Clearing first keeps rows from being added twice if this runs again.
        binding.locationList.removeAllViews()
        // map is used only for its side effect, and each location adds one row. For example, area
        // "A" with a null or blank landmark shows "A", and landmark "B" gives "A - B".
        locationService.locationList.map {
            val itemBinding = LocationItemBinding.inflate(requireActivity().layoutInflater)
            val spotName = if (it.landmarkName.isNullOrBlank()) {
                it.areaName
            } else {
                "${it.areaName} - ${it.landmarkName}"
            }
            itemBinding.locationName.text = spotName
            binding.locationList.addView(itemBinding.root)
        }
        // The button is shown only when params holds true for the key. If params is null, the
        // expression becomes null != true, which is true, so the button is hidden.
        val disableOtherLocation = params?.getBoolean("register_other_location_enabled", false) != true
        binding.make1st.visibility = if (disableOtherLocation) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Both buttons return the same params, so the receiver tells them apart only by the button
        // code.
        binding.confirm.setOnClickListener {
            with(serviceLogger) {
                logClick(screen.buttonLog.withOtherEnabled)
                listener?.onDialogResult(
                    requestCode,
                    Dialog.BUTTON_POSITIVE,
                    params
                )
                dismissAllowingStateLoss()
            }
        }
        binding.make1st.setOnClickListener {

            serviceLogger.logClick(screen.buttonLog.withoutOtherEnabled)
            listener?.onDialogResult(
                requestCode,
                Dialog.BUTTON_NEGATIVE,
                params
            )
            dismissAllowingStateLoss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ScreenProvider<*>) {
            // When the host does not implement ScreenProvider, no parent screen is set.
            serviceLogger.setParentScreen(context.getScreen())
        }
    }

    override fun onCreateDialog(saveInstanceState: Bundle?): Dialog {
        binding = LocationConfirmDialogBinding.inflate(requireActivity().layoutInflater)
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            window?.run {
                if (screenSizeService.isTablet) {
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
            // Without cancelling, the dialog closes only through one of the two buttons.
            this@LocationRegisteredConfirmDialog.isCancelable = false
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onActivityCreated, so the make1st visibility is already set when it
        // is logged.
        serviceLogger.logView(screen.resumeLog.getWithOtherEnabled(binding.make1st.visibility == View.VISIBLE))
    }
}
