/*
 * Shows a dialog that previews a captured radar image and offers to share it as a JPEG or as text.
 * show packs the URI, mode name and text into the fragment arguments. onCreateDialog reads them
 * back and wires the buttons. The companion helpers then open a system share chooser, dismiss the
 * dialog and log the choice through the activity-scoped RadarLogger.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.share

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import jp.co.weltalin.android.weather.feature.radar.databinding.ShareRadarBinding
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R

class ShareRadarDialog : DialogFragment() {
    /**
     * Scoped to the activity, so this dialog logs through the same logger instance as its host
     * activity.
     */
    private val logger: RadarLogger by activityViewModels()

    private fun getModeTitle(radarMode: RadarMode): String {
        // This when is an expression over every RadarMode, so adding a mode requires adding a
        // title here.
        return when (radarMode) {
            RadarMode.RAIN -> resources.getString(R.string.radar_share_title_rain)
            RadarMode.TYPHOON -> resources.getString(R.string.radar_share_title_typhoon)
            RadarMode.WIND -> resources.getString(R.string.radar_share_title_wind)
            RadarMode.LIGHTNING -> resources.getString(R.string.radar_share_title_lightning)
            RadarMode.RAIN_SNOW -> resources.getString(R.string.radar_share_title_rain_snow)
            RadarMode.SNOW_DEPTH -> resources.getString(R.string.radar_share_title_snow_depth)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        // Uses the activity's inflater because the view is handed to AlertDialog.Builder instead
        // of being returned from onCreateView.
        val binding = ShareRadarBinding.inflate(activity.layoutInflater)

        val bundle = requireArguments()
        val context = requireContext()
        // These keys must match the ones written by show.
        val radarMode = RadarMode.findByName(bundle.getString("RADAR_MODE_NAME"))
        val imageUri = Uri.parse(bundle.getString("IMAGE_URI"))
        // Falls back to an empty string when the argument is absent.
        val shareText = bundle.getString("SHARE_TEXT", "")
        binding.image.setImageURI(imageUri)

        // Captured so the companion helpers can dismiss this dialog and reach its logger.
        val dialog = this
        binding.shareImage.setOnClickListener {
            shareImage(context, activity, radarMode, imageUri, dialog, it)
        }
        // 風・積雪はテキストシェアを非表示にする
        if (radarMode == RadarMode.WIND || radarMode == RadarMode.SNOW_DEPTH) {
            binding.textShare.visibility = View.GONE
        } else {
            binding.textShare.setOnClickListener {
                shareText(context, shareText, dialog, it)
            }
        }

        // ログ送信
        with(logger.shareLogger) {
            // Sends false for wind and snow depth, where the text button was just hidden.
            sendShare(binding.textShare.isVisible)
        }

        return AlertDialog.Builder(context)
            .setTitle(getModeTitle(radarMode))
            .setMessage(R.string.radar_share_message)
            .setView(binding.root)
            .create()
    }

    companion object {
        fun show(activity: FragmentActivity, uri: Uri, radarMode: RadarMode, shareText: String) {
            val fm = activity.supportFragmentManager
            // Committing a fragment after its state is saved throws IllegalStateException, so the
            // dialog is not shown in that case.
            if (fm.isStateSaved) {
                // すでに状態が保存されている場合は何もしない
                return
            }
            // The tag lookup keeps repeated taps from stacking a second share dialog.
            if (fm.findFragmentByTag("ShareRadarDialog") != null) {
                // すでに表示されている場合は何もしない
                return
            }
            ShareRadarDialog()
                .apply {
                    arguments =
                        bundleOf(
                            "IMAGE_URI" to uri.toString(),
                            "RADAR_MODE_NAME" to radarMode.name,
                            "SHARE_TEXT" to shareText,
                        )
                }
                .show(fm, "ShareRadarDialog")
        }

        private fun shareImage(
            context: Context,
            activity: FragmentActivity,
            radarMode: RadarMode,
            uri: Uri,
            dialog: ShareRadarDialog,
            it: View,
        ) {
            // Attaches the image URI as a stream with a subject from ShareRadar. The dialog is
            // then dismissed before the image-share event is logged.
            ShareCompat.IntentBuilder(context)
                .setType("image/jpeg")
                .setText(ShareRadar.getShareSubject(activity, radarMode))
                .addStream(uri)
                .startChooser()
            dialog.dismiss()
            // ログ送信
            with(dialog) {
                logger.shareLogger.sendShareImage()
            }
        }

        private fun shareText(
            context: Context,
            shareText: String,
            dialog: ShareRadarDialog,
            it: View,
        ) {
            // Shares only the text, with no attachment, and logs it as a URL share.
            ShareCompat.IntentBuilder(context)
                .setType("text/plain")
                .setText(shareText)
                .startChooser()
            dialog.dismiss()

            // ログ送信
            with(dialog) {
                logger.shareLogger.sendShareUrl()
            }
        }
    }
}
