/*
 * Shows a non-dismissable-by-outside-touch dialog with license text, a styled privacy-policy link,
 * an inline icon, and cancel and opt-out buttons. The companion's show packs the request key,
 * telemetry flag and fromRadar into arguments. onCreateDialog reads them back into
 * LicenseViewModel and the button listeners. Opt-out records _telemetryOptedOut before dismissing,
 * so onDismiss already sees it, and then opens TelemetryOptOutDialog with the same three values.
 * Closing reports to the activity-scoped RadarViewModel.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import jp.co.weltalin.android.weather.feature.radar.databinding.WrDialogTelemetryLicenseBinding
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.common.router.UrlRouter
import jp.co.weltalin.android.weather.feature.radar.impl.dialog.LicenseViewModel
import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import jp.co.weltalin.android.weather.core.viewbinding.viewBinding

@AndroidEntryPoint
class TelemetryLicenseDialog : Hilt_TelemetryLicenseDialog() {

    @Inject
    lateinit var urlRouter: UrlRouter

    /**
     * Assigned in onCreateDialog before any other member reads it.
     */
    private var binding: WrDialogTelemetryLicenseBinding by viewBinding()
    /**
     * Scoped to the host activity, so the dialog and the screen that opened it share one instance.
     */
    private val radarViewModel by activityViewModels<RadarViewModel>()
    private val licenseViewModel by viewModels<LicenseViewModel>()

    /**
     * Set to true only in onOptOutClicked, before dismiss, and read in onDismiss.
     */
    private var _telemetryOptedOut = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        binding = WrDialogTelemetryLicenseBinding.inflate(context.layoutInflater)
        val args = requireArguments()
        val fromRadar = args.getBoolean(KEY_FROM_RADAR)
        // fromRadar is assigned before load() is called, so load() runs with it already set.
        licenseViewModel.fromRadar = fromRadar
        licenseViewModel.load()
        binding.cancelButton.setOnClickListener(::onCancelClicked)
        // A missing key falls back to an empty string instead of null.
        val requestKey = args.getString(KEY_REQUEST).orEmpty()
        val isTelemetryEnabled = args.getBoolean(KEY_TELEMETRY_ENABLED)
        // The lambda captures the argument values so the follow-up dialog receives the same
        // request key and flags.
        binding.optOutButton.setOnClickListener { view ->
            onOptOutClicked(requestKey, isTelemetryEnabled, fromRadar, view)
        }
        setupLicenseText()
        return AlertDialog
            .Builder(context)
            .setView(binding.root)
            .create()
            .apply {
                // Only outside taps are blocked; the back key can still cancel while the fragment
                // stays cancelable.
                setCanceledOnTouchOutside(false)
            }
    }

    /**
     * Runs for every close path: either button or the back key.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        radarViewModel.setFinishedTelemetry()
        if (!_telemetryOptedOut) {
            radarViewModel.setFinishedTelemetry()
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is shown, so the width from the dimen is applied
        // here rather than in onCreateDialog.
        requireDialog().window?.let { window ->
            val attributes = window.attributes
            attributes.width = this@TelemetryLicenseDialog.resources
                .getDimensionPixelSize(jp.co.weltalin.android.weather.feature.common.R.dimen.dialog_width)
            window.attributes = attributes
        }
    }

    private fun onCancelClicked(view: View) {
        // dismiss() commits a fragment transaction, and committing after state is saved throws, so
        // the click is ignored.
        if (parentFragmentManager.isStateSaved) {
            return
        }
        licenseViewModel.onCancel()
        dismiss()
    }

    private fun onOptOutClicked(requestKey: String, isTelemetryEnabled: Boolean, fromRadar: Boolean, view: View) {
        if (parentFragmentManager.isStateSaved) {
            return
        }
        // Must precede dismiss() so onDismiss sees the opt-out.
        _telemetryOptedOut = true
        licenseViewModel.onOptOut()
        dismiss()
        // Uses the same fragment manager, which this method has just checked is not state-saved.
        TelemetryOptOutDialog.show(parentFragmentManager, requestKey, isTelemetryEnabled, fromRadar)
    }

    private fun setupLicenseText() {
        binding.licenseText.movementMethod = LinkMovementMethod.getInstance()
        binding.licenseText.apply {
            val context = requireContext()
            val spanText = getString(jp.co.weltalin.android.weather.feature.radar.R.string.telemetry_license_message)
            val result = SpannableString.valueOf(spanText)
            // Privacy Policy clickable style
            val text2 = getString(jp.co.weltalin.android.weather.feature.radar.R.string.telemetry_license_privacy_policy)
            // The first split piece's length is the offset of the first match, measured in the
            // view's current text. For example, in "Read Privacy Policy now", searching for
            // "Privacy Policy" gives 5, so the range is 5..19. With no match, the offset is the
            // whole length.
            val index2 = binding.licenseText.text.split(text2).first().length
            val range2 = index2..text2.length + index2
            // range2.last is the end exclusive of the span.
            result.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        licenseViewModel.onPrivacyPolicyClick()
                        urlRouter.open(context, "https://www.mapbox.jp/legal/privacy")
                    }
                    // Removes the default underline and takes the link colour from the theme
                    // attribute.
                    public override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.color = ThemeUtils.getColor(
                            context,
                            jp.co.weltalin.android.weather.feature.common.R.attr.linkColor
                        )
                    }
                },
                range2.first,
                range2.last,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Image style
            val imageSize = binding.licenseText.lineHeight
            val drawable = ContextCompat.getDrawable(
                context,
                jp.co.weltalin.android.weather.feature.common.R.drawable.ic_inline_link
            )?.mutate()
            drawable?.setBounds(0, 0, imageSize, imageSize)
            if (drawable != null) {
                val imageSpan = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM)
                val text1 = getString(jp.co.weltalin.android.weather.feature.radar.R.string.telemetry_license_icon_marker)
                // Same offset trick. The span covers the single character at the marker's
                // position, e.g. marker at 12 gives 12..13, and the image draws in its place.
                val index1 = binding.licenseText.text.split(text1).first().length
                result.setSpan(imageSpan, index1, index1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Set data
                this.text = result
            }
        }
    }

    companion object {
        /**
         * fromRadar defaults to true for callers that omit it.
         */
        fun show(activity: FragmentActivity, requestKey: String, isTelemetryEnabled: Boolean, fromRadar: Boolean = true) {
            showDialog(activity.supportFragmentManager, requestKey, isTelemetryEnabled, fromRadar)
        }

        private fun showDialog(
            fragmentManager: FragmentManager,
            requestKey: String,
            isTelemetryEnabled: Boolean,
            fromRadar: Boolean
        ) {
            // Skips showing when state is saved, where the commit would throw, or when a dialog
            // with TAG is already present, which prevents duplicates.
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            val dialog = TelemetryLicenseDialog().apply {
                arguments = bundleOf(
                    KEY_REQUEST to requestKey,
                    KEY_TELEMETRY_ENABLED to isTelemetryEnabled,
                    KEY_FROM_RADAR to fromRadar
                )
            }
            dialog.show(fragmentManager, TAG)
        }

        /**
         * Used both to add the fragment and to look it up in showDialog.
         */
        private const val TAG = "TelemetryLicenseDialog"

        private const val KEY_REQUEST = "KEY_REQUEST"
        private const val KEY_TELEMETRY_ENABLED = "KEY_TELEMETRY_ENABLED"
        private const val KEY_FROM_RADAR = "KEY_FROM_RADAR"
    }

}
