/*
 * Presents a non-cancellable bottom sheet asking the user to accept or deny a Permission taken
 * from the arguments, and reports the choice through Callback with enabled set to true or false.
 * For a LocationPermission it also registers listeners on a location smart sensor: request
 * listeners on each resume, then a result or cancel listener when a button is pressed, all keyed
 * by the mini program id and fr. onAttach must run first, because it gives the sensor its host
 * from the context, which has to be a ScreenView, and resolves the callback.
 */
package jp.co.weltalin.android.minp.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.image.ImageTransform
import jp.co.weltalin.android.minp.setting.model.LocationPermission
import jp.co.weltalin.android.minp.setting.model.Permission
import jp.co.weltalin.android.minp.smartsensor.screen.ScreenView
import jp.co.weltalin.android.minp.smartsensor.screen.location.LocationSensorModule
import jp.co.weltalin.android.minp.smartsensor.sensor.ModuleSmartSensor

/**
 * MiniProgramのPermission用BottomSheetFragmentです。
 */
class MinpPermissionBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * The setter is private, so the default provider is the one used; the sensor is built from it
     * lazily, on its first access in onAttach.
     */
    var smartSensorProvider: SmartSensorProvider = DefaultSmartSensorProvider()
        private set
    private val smartSensor: ModuleSmartSensor<LocationSensorModule> by lazy {
        smartSensorProvider.provide()
    }

    interface Callback {
        fun onPermissionChosen(permission: Permission)
    }

    /**
     * Throws IllegalArgumentException when the arguments hold no Permission, as they only do when
     * built by newInstance.
     */
    private val permission: Permission by lazy {
        val args = arguments?.getSerializable(ARG_PERMISSION) as? Permission
        args ?: throw IllegalArgumentException()
    }

    /**
     * Required in the same way; a missing id throws on first use.
     */
    private val miniProgramId: String by lazy {
        val args = arguments?.getString(ARG_ID)
        args ?: throw IllegalArgumentException()
    }

    /**
     * May be null and is passed unchanged to every listener factory.
     */
    private val fr: String? by lazy {
        arguments?.getString(ARG_FR)
    }

    /**
     * Re-read from the sensor on each access rather than cached.
     */
    val sensorModule: LocationSensorModule
        get() {
            return smartSensor.module
        }

    /**
     * Set in onAttach and used by both buttons.
     */
    lateinit var callback: Callback

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // センサーを初期化
        smartSensor.setHost((context as ScreenView<*>).getHost())

        // Checks the parent fragment before the activity, as in showInFragment's child-manager
        // setup.
        callback = parentFragment as? Callback ?: context as? Callback
                ?: throw IllegalStateException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.minp_fragment_permission_bottom_sheet, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so both request listeners are added again each time the sheet
        // comes back to the foreground.
        if (permission is LocationPermission) {
            smartSensor.addLocalListener(sensorModule.request.getLocationSensorListener(miniProgramId, fr))
            smartSensor.addLocalListener(sensorModule.request.getPermissonListener(miniProgramId, fr))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isCancelable = false // バックキー、領域外タッチでdismissさせない
        dialog?.setCanceledOnTouchOutside(false) // 領域外タッチでdismissさせない

        // Skips loading for an empty URL and leaves the ImageView untouched.
        if (permission.imageURL.isNotEmpty()) {
            Picasso.get().apply {
                load(permission.imageURL).transform(ImageTransform()).apply {
                    noFade()
                }.into(requireView().findViewById<ImageView>(R.id.imageview_permission))
            }
        }
        val messageView = requireView().findViewById<TextView>(R.id.textview_permission)
        messageView.text = permission.message
        val acceptView = requireView().findViewById<Button>(R.id.button_permission_accept)
        acceptView.setOnClickListener {
            // apply changes the shared permission object in place, so the caller receives the same
            // instance with enabled now true.
            callback.onPermissionChosen(permission.apply { enabled = true })
            if (permission is LocationPermission) {
                // The result listener is added after the callback and before the sheet closes.
                smartSensor.addLocalListener(sensorModule.permissionResult.getPermissonListener(miniProgramId, fr))
            }
            dismiss()
        }
        val denyView = requireView().findViewById<Button>(R.id.button_permission_deny)
        denyView.setOnClickListener {
            // Same in-place change, with enabled set to false.
            callback.onPermissionChosen(permission.apply { enabled = false })
            if (permission is LocationPermission) {
                smartSensor.addLocalListener(sensorModule.permissionResult.getCancelPermissonListener(miniProgramId, fr))
            }
            dismiss()
        }
    }

    /**
     * The tag lookup keeps a second sheet from being shown while one is already attached.
     */
    fun showInFragment(fragment: Fragment) {
        val fm = fragment.childFragmentManager
        val fragmentTag = "permission_bottom_sheet"

        // 既にbottomsheetが表示されている場合は何もしない
        fm.findFragmentByTag(fragmentTag) ?: show(fm, fragmentTag)
    }

    companion object {
        const val ARG_ID = "arg_id"
        const val ARG_FR = "arg_fr"
        const val ARG_PERMISSION = "arg_permission"

        /**
         * A null fr is stored as a null string, so the fr property later reads back null.
         */
        fun newInstance(permission: Permission, miniProgramId: String, fr: String?) = MinpPermissionBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PERMISSION, permission)
                putString(ARG_ID, miniProgramId)
                putString(ARG_FR, fr)
            }
        }
    }
}
