/*
 * Shows a loading screen for a mini program and walks the user through its permissions before
 * telling the host it may go on. After the view is created, each type never chosen before gets its
 * own bottom sheet, in list order, while the rest wait in queuedPermissions. Each answer is saved
 * in the preference and, if enabled, added to requiredPermissions. Once the queue is empty, a
 * location intro dialog may appear, and then the OS request runs for whatever is still ungranted.
 * The flow ends in callback.onPermissionsFinished to the parent fragment or host activity.
 */
package jp.co.weltalin.android.minp.main

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.dialog.AlertDialogArgs
import jp.co.weltalin.android.minp.dialog.MinpAlertDialogFragment
import jp.co.weltalin.android.minp.dialog.MinpPermissionBottomSheetFragment
import jp.co.weltalin.android.minp.image.ImageTransform
import jp.co.weltalin.android.minp.log.event.model.AnalyticsEvent
import jp.co.weltalin.android.minp.log.sender.EventSender
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import jp.co.weltalin.android.minp.preference.MinpPreference
import jp.co.weltalin.android.minp.setting.model.Permission
import jp.co.weltalin.android.minp.setting.model.PermissionType

/** ローディング画面.
 */
internal class MinpLoadingFragment :
    Fragment(),
    MinpPermissionBottomSheetFragment.Callback,
    MinpAlertDialogFragment.DialogCallback {

    /**
     * Implemented by the parent fragment or, failing that, the hosting context, and told when the
     * permission flow has ended.
     */
    fun interface Callback {
        fun onPermissionsFinished()
    }

    companion object {
        private const val ARG_ID = "arg_id"
        private const val ARG_FR = "arg_fr"
        private const val ARG_INFO = "arg_info"
        private const val REQUEST_KEY_LOCATION_RATIONALE = "loading_location_permission_intro_dialog"
        /**
         * Request code passed to requestPermissions; the result handler does not check it.
         */
        private const val REQUEST_CODE_PERMISSIONS = 111

        /**
         * Packs the id, fr and info into the arguments bundle, so the lazy fields below read them
         * back from there, including after the fragment is recreated.
         */
        internal fun newInstance(miniProgramId: String, fr: String?, info: MiniProgramInfo) = MinpLoadingFragment()
            .apply {
                arguments = Bundle()
                    .apply {
                        putString(ARG_ID, miniProgramId)
                        putString(ARG_FR, fr)
                        putSerializable(ARG_INFO, info)
                    }
            }
    }

    /**
     * Throws if the arguments lack an id; the read happens on first use, not at construction.
     */
    private val miniProgramId by lazy { arguments?.getString(ARG_ID) ?: throw IllegalArgumentException() }

    private val fr by lazy { arguments?.getString(ARG_FR) }

    /**
     * Fails the same way if the entry is missing or is not a MiniProgramInfo.
     */
    private val info by lazy {
        arguments?.getSerializable(ARG_INFO) as? MiniProgramInfo ?: throw IllegalArgumentException()
    }

    @VisibleForTesting
    internal val presenter: PreferenceFactory = DefaultPreferenceFactory()

    /**
     * Built on first use with requireContext, so it must not be touched before the fragment is
     * attached.
     */
    private val preference by lazy {
        presenter.create(requireContext(), miniProgramId)
    }

    @VisibleForTesting
    internal var queuedPermissions: List<Permission> = mutableListOf()

    /**
     * Permissions whose OS grant should be requested: seeded in onViewCreated, grown by
     * onPermissionChosen, and trimmed of location when the intro dialog is declined or cancelled.
     */
    @VisibleForTesting
    internal var requiredPermissions: MutableList<Permission> = mutableListOf()

    private lateinit var callback: Callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.minp_fragment_loading, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the context; if neither implements Callback, attaching
        // fails.
        callback = parentFragment as? Callback
            ?: context as? Callback
            ?: throw IllegalStateException()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ローディング画像の設定.
        val url = info.detail.imageURL
        // An empty URL skips the load and leaves whatever the layout shows.
        if (url.isNotEmpty()) {
            Picasso.get().load(url)
                .apply {
                    transform(
                        ImageTransform()
                    )
                    noFade()
                }
                .into(requireView().findViewById<ImageView>(R.id.imageview_loading))
        }
        // ローディングテキストの設定.
        requireView().findViewById<TextView>(R.id.textview_loading).apply {
            text = info.detail.text
        }
        // Only an AnimationDrawable is started; any other drawable stays still.
        val animationView = requireView().findViewById<ImageView>(R.id.animation_view_loading)
        (animationView.drawable as? AnimationDrawable)?.start()
        // Types allowed before (on a sheet of an interrupted loading, or in the settings) get no
        // sheet again, but still go on to the OS request.
        requiredPermissions = info.detail.permissions
            .map { PermissionType.fromPermissionId(it) }
            .filter { preference.isChosen(it) && preference.isEnabled(it) }
            .mapNotNullTo(mutableListOf()) { Permission.create(it, info) }
        // Sheets cover only types never chosen, since chosen and enabled ones were added above.
        // Example: types A, B, C with A chosen and enabled gives requiredPermissions [A] and
        // sheets for B, then C.
        requestPermissionSheet(buildPermissions(info, preference))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ends the flow whatever the user answered; the grant results are not examined.
        callback.onPermissionsFinished()
    }

    private fun requestPermissionSheet(permissions: List<Permission>) {
        // Example: [A, B, C] shows A's sheet and leaves [B, C] queued. remove returns a Boolean,
        // so the elvis branch runs only when the list is empty.
        queuedPermissions = permissions.toMutableList().apply {
            firstOrNull()?.let {
                MinpPermissionBottomSheetFragment.newInstance(it, miniProgramId, fr).showInFragment(this@MinpLoadingFragment)
                remove(it)
            } ?: showLocationRationale()
        }
    }

    private fun showLocationRationale() {
        // 位置情報の権限が未許可の場合は事前説明ダイアログを表示する
        val osPermissions = requiredPermissions.distinct().map { it.permissionType.osPermission }
        // Only fine location triggers the intro, and only while it is not yet granted.
        val required = osPermissions
            .filter { it == Manifest.permission.ACCESS_FINE_LOCATION }
            .filter { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }
        if (required.isEmpty()) {
            requestNextPermissions()
        } else {
            // The dialog's answer comes back through onPositiveClick, onNegativeClick or onCancel,
            // keyed by REQUEST_KEY_LOCATION_RATIONALE.
            EventSender.send(AnalyticsEvent.introShown())
            MinpAlertDialogFragment.newInstance(
                AlertDialogArgs(
                    REQUEST_KEY_LOCATION_RATIONALE,
                    getString(R.string.minp_location_permission_intro_dialog_title),
                    getString(R.string.minp_location_permission_intro_dialog_message),
                    getString(R.string.minp_location_permission_intro_dialog_positive),
                    getString(R.string.minp_location_permission_intro_dialog_negative)
                )
            ).showInParentFragment(this)
        }
    }

    private fun requestNextPermissions() {
        // dynamic permissionsのダイアログを表示する
        val required = requiredPermissions
            .distinct()
            .map { it.permissionType.osPermission }
            .filter { it.isNotBlank() }
            .filter { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }
        // Entries with a blank OS permission and those already granted are dropped above, so if
        // nothing is left the callback fires at once; otherwise onRequestPermissionsResult ends
        // the flow.
        if (required.isNotEmpty()) {
            requestPermissions(
                required.toTypedArray(),
                REQUEST_CODE_PERMISSIONS
            )
        } else {
            // Permissionダイアログ後処理
            callback.onPermissionsFinished()
        }
    }

    /**
     * Marks the type as chosen even when declined, so buildPermissions skips it next time; only
     * enabled answers join the OS request.
     */
    override fun onPermissionChosen(permission: Permission) {
        preference.setChosen(permission.permissionType, true)
        preference.setEnabled(permission.permissionType, permission.enabled)
        if (permission.enabled) {
            requiredPermissions.add(permission)
        }
        // Shows the next sheet if any remain, otherwise moves on to the location intro.
        if (queuedPermissions.isNotEmpty()) {
            requestPermissionSheet(queuedPermissions)
        } else {
            showLocationRationale()
        }
    }

    /**
     * Ids other than the intro dialog's are ignored.
     */
    override fun onPositiveClick(id: String) {
        when (id) {
            REQUEST_KEY_LOCATION_RATIONALE -> {
                EventSender.send(AnalyticsEvent.introPositive())
                requestNextPermissions()
            }
        }
    }

    override fun onNegativeClick(id: String) {
        when (id) {
            REQUEST_KEY_LOCATION_RATIONALE -> {
                EventSender.send(AnalyticsEvent.introNegative())
                // Drops only the first location entry, then requests the rest.
                requiredPermissions.firstOrNull { it.permissionType == PermissionType.LOCATION }?.let {
                    requiredPermissions.remove(it)
                }
                requestNextPermissions()
            }
        }
    }

    /**
     * Dismissing the dialog acts like the negative button but sends no analytics event.
     */
    override fun onCancel(id: String) {
        when (id) {
            REQUEST_KEY_LOCATION_RATIONALE -> {
                requiredPermissions.firstOrNull { it.permissionType == PermissionType.LOCATION }?.let {
                    requiredPermissions.remove(it)
                }
                requestNextPermissions()
            }
        }
    }

    /**
     * Keeps types never chosen, in the order of info.detail.permissions; a type for which
     * Permission.create returns null gets no sheet.
     */
    private fun buildPermissions(info: MiniProgramInfo, preference: MinpPreference): List<Permission> {
        return info.detail.permissions
            .map { PermissionType.fromPermissionId(it) }
            .filter { !preference.isChosen(it) }
            .mapNotNull {
                Permission.create(it, info)
            }
    }
}
