/*
 * Builds a non-cancelable alert dialog from a parcelable configuration kept in the fragment
 * arguments, and offers a button that opens the configured URL when that URL is valid. newInstance
 * stores the config under a fixed key, and onCreateDialog reads it back, or shows a fallback
 * dialog when it is absent. The button's click handler is attached only after the dialog is shown.
 * Opening a URL tries a fixed list of browser packages in order, then an intent with no package.
 * The config's keepDialog flag decides whether the dialog stays open after the click.
 */
package jp.co.weltalin.android.yrequiredcondition.view

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yrequiredcondition.config.AvailableAreaCheckConfiguration.AlertConfig as Config
import jp.co.weltalin.android.yrequiredcondition.R

/**
 * 対応エリア区分に対するダイアログを表現します。
 */
internal class AvailableAreaDialog : DialogFragment() {

    companion object {
        /**
         * 渡された設定値を元にインスタンスを生成します。
         */
        fun newInstance(config: Config): AvailableAreaDialog {
            return AvailableAreaDialog().apply {
                // This key must match the one read in onCreateDialog, and Config must be
                // Parcelable so getParcelable can restore it.
                arguments = bundleOf("yrequiredcondition_available_area" to config)
            }
        }

        /**
         * 指定されたパッケージでインテントを起動します。パッケージ名が空なら指定なしで起動します。
         */
        private fun tryLaunchPackage(
            packageName: String? = null,
            activity: Activity,
            intent: Intent
        ): Boolean =
            try {
                // The same Intent is reused across attempts, so its package is cleared explicitly
                // when none is given; otherwise the last browser tried would stay set.
                if (!packageName.isNullOrEmpty()) intent.setPackage(packageName) else intent.setPackage(null)
                activity.startActivity(intent)
                true
            } catch (ignored: ActivityNotFoundException) {
                // A missing handler for this package reports false, so the caller can move on to
                // the next candidate.
                false
            }

        /**
         * ブラウザアプリで URL を開きます。候補のブラウザで開けなければ既定のアプリで開きます。
         */
        @JvmOverloads
        fun openUrl(activity: Activity, url: String?) {
            // This one intent is shared by every launch attempt below.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (!launchWithAnyBrowser(
                    activity, intent, listOf(
                        "com.android.chrome",
                        "org.mozilla.firefox",
                        "com.microsoft.emmx",
                        "com.sec.android.app.sbrowser",
                        "com.android.browser"
                    )
                )
            ) {
                // Falls back to an intent with no package so the system picks a handler; the
                // result is ignored, so if nothing handles the URL, nothing opens.
                tryLaunchPackage(activity = activity, intent = intent)
            }
        }

        /**
         * 指定されたパッケージを順に試し、最初に起動できたところで終えます。
         */
        fun launchWithAnyBrowser(activity: Activity, intent: Intent, list: List<String>): Boolean {
            // Stops at the first package that launches; for example, if Chrome is absent but
            // Firefox is installed, Firefox opens and the remaining packages are not tried.
            list.forEach {
                if (tryLaunchPackage(it, activity, intent)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Configの取得に失敗した場合の代替ダイアログを返します。
     */
    private fun createFallbackDialog(): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(getString(R.string.fallback_dialog_title))
            .setMessage(getString(R.string.fallback_dialog_message))
            .create()
    }

    /**
     * ダイアログのボタン押下時のリスナーを設定します。
     */
    private fun setupButtonClickListener(
        dialog: AlertDialog,
        fragment: AvailableAreaDialog,
        config: Config,
        dialogInterface: DialogInterface?
    ) {
        // The positive button exists only when a valid URL was configured, so getButton can return
        // null and no listener is set. Setting the listener on the button view replaces
        // AlertDialog's automatic dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            onFallbackButtonClicked(fragment, config, dialog, it)
        }
    }

    /**
     * 確認ボタン押下時の処理です。
     */
    private fun onFallbackButtonClicked(
        fragment: AvailableAreaDialog,
        config: Config,
        dialog: AlertDialog,
        view: View?
    ) {
        // activity is null when the fragment is detached; in that case the URL is not opened, but
        // the dismiss logic below still runs.
        fragment.activity?.let {
            openUrl(it, config.url)
        }

        if (!config.keepDialog) {
            dialog.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 引数取得
        val config = arguments?.getParcelable<Config>("yrequiredcondition_available_area")
            ?: return createFallbackDialog()

        // ダイアログをつくる
        val title = config.title ?: getString(R.string.available_area_dialog_title)
        val message = config.message ?: getString(R.string.available_area_dialog_message)
        // Together with the dialog settings below, this stops back presses and outside touches
        // from closing the dialog.
        isCancelable = false

        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)

        // The null listener only creates the button; the real handler is attached once the dialog
        // is shown, so keepDialog can keep the dialog open.
        if (URLUtil.isValidUrl(config.url)) {
            builder.setPositiveButton(
                getString(R.string.available_area_dialog_button),
                null
            )
        }

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener {
            setupButtonClickListener(
                dialog,
                this,
                config,
                it
            ) // getButton must call after dialog shows
        }

        return dialog
    }

}
