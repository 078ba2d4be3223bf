/*
 * Presents the location-permission notice over the PermissionDialogBinding layout. It fills the
 * title from KEY_TITLE, enlarges one phrase of the summary and makes two phrases of the body
 * tappable. Outcomes go to the parent fragment manager under the KEY_REQUEST key: true for the
 * positive button, false for a cancel, and a KEY_OPEN_URL bundle for a link tap. onCreateDialog
 * stores that key, so it has to run first.
 */
package jp.co.weltalin.android.weather.feature.permission.location

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.weather.feature.permission.location.databinding.PermissionDialogBinding
import jp.co.weltalin.android.weather.feature.common.R as CommonR

/**
 * 位置情報を提供することを通知します。
 */
class LocationPermissionDialog : DialogFragment() {

    /**
     * Stays empty if KEY_REQUEST is missing, and an empty key turns every branch that posts a
     * result into a no-op.
     */
    private var requestKey: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        requestKey = requireArguments().getString("KEY_REQUEST").orEmpty()
        val binding = PermissionDialogBinding.inflate(layoutInflater)
        binding.apply {
            title.setText(requireArguments().getInt("KEY_TITLE"))
            summary.text = buildSummaryText()
            image.setImageResource(R.drawable.location_permission_image)
            body.text = buildMessageWithLinks()
        }
        // Lets the body's ClickableSpans receive touch events; without it the links would not
        // respond.
        binding.body.movementMethod = LinkMovementMethod.getInstance()
        // Cancelling instead of dismissing is what makes the negative button report false through
        // onCancel.
        return AlertDialog.Builder(requireContext(), CommonR.style.dialog_theme)
            .setView(binding.root)
            .setPositiveButton(CommonR.string.dialog_positive) { _, _ -> sendResult() }
            .setNegativeButton(CommonR.string.dialog_negative, ::onNegativeButtonClick)
            .create()
    }

    /**
     * 概要文の一部に大きい文字を適用します。
     */
    private fun buildSummaryText(): CharSequence {
        val summaryText = getText(R.string.location_permission_summary)
        return SpannableString.valueOf(summaryText).apply {
            val largeText = getString(R.string.location_permission_summary_emphasis)
            applyLargeSize(this, largeText)
        }
    }

    /**
     * 本文にリンクを設定し SpannableString を返します。
     */
    private fun buildMessageWithLinks(): CharSequence {
        // 本文を整形します。
        val messageText = getText(R.string.permission_dialog_message)
        // Both links go onto the same Spannable, and each one searches the whole text, so their
        // positions do not depend on each other.
        return SpannableString.valueOf(messageText).apply {
            addPrivacyLink(this)
            addAccountLink(this)
        }
    }

    /**
     * プライバシーポリシーリンクを追加します。
     */
    private fun addPrivacyLink(message: Spannable) {
        val privacy = getString(R.string.permission_dialog_location_link)
        setLinkSpan(
            message,
            privacy,
            "https://privacy.example/ja/utilization/location.html"
        )
    }

    /**
     * アカウントリンクを追加します。
     */
    private fun addAccountLink(message: Spannable) {
        val account = getString(R.string.permission_dialog_privacy_link)
        setLinkSpan(message, account, "https://accounts.example/privacy")
    }

    /**
     * Span をセットします。
     */
    private fun setLinkSpan(message: Spannable, targetStr: String, url: String) {
        // indexOf gives -1 when the phrase is missing, and setSpan throws for a negative start.
        // The link strings must therefore appear verbatim in the body text.
        val start = message.indexOf(targetStr)
        message.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The tap only posts the address under KEY_OPEN_URL, with no KEY_RESULT in the
                    // bundle; opening it is left to the requester.
                    if (requestKey.isNotEmpty()) {
                        parentFragmentManager.setFragmentResult(
                            requestKey,
                            bundleOf("KEY_OPEN_URL" to url),
                        )
                    }
                }
            },
            start,
            start + targetStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * OKアクション時に結果を設定します。
     */
    private fun sendResult() {
        if (requestKey.isNotEmpty()) {
            parentFragmentManager.setFragmentResult(
                requestKey,
                bundleOf("KEY_RESULT" to true),
            )
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Reached from the negative button as well as from a back press or an outside tap.
        if (requestKey.isNotEmpty()) {
            parentFragmentManager.setFragmentResult(
                requestKey,
                bundleOf("KEY_RESULT" to false),
            )
        }
    }

    companion object {

        /**
         * 指定した部分の大きさを1.2倍にします
         */
        private fun applyLargeSize(summary: Spannable, largeText: String) {
            // Enlarges the first match by 1.2x. For example, a 3-character phrase at index 5 is
            // spanned from 5 up to 8, with the end exclusive.
            val start = summary.indexOf(largeText)
            summary.setSpan(
                RelativeSizeSpan(1.2f),
                start,
                start + largeText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        private fun onNegativeButtonClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }
}
