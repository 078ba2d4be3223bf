package jp.co.weltalin.android.yjtop.browser

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.Date
import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.yjtop.R

/**
 * The browser page's certificate error dialog ([BrowserFragment.showSslErrorDialog]) for the current [tab]: the error's
 * warnings and its certificate, worded as the slide search browser's (yjtop2 `SslErrorActivity`).
 */
class SslErrorDialogBuilder(private val context: Context, private val tab: Tab.Entry) {

    private val inflater = LayoutInflater.from(context)

    /** A dialog builder showing [view], with a line in [layout] for each of the error's warnings. */
    fun setup(error: SslError?, view: View, layout: LinearLayout): AlertDialog.Builder {
        addWarnings(error, layout)
        return AlertDialog.Builder(context).setView(view)
    }

    /**
     * The certificate (to whom and by whom it was issued, its dates) under the warnings: continue lets the page through
     * as the error dialog's does, cancel and back stop it.
     */
    @SuppressLint("InflateParams")
    fun showCertificate(handler: SslErrorHandler, error: SslError?) {
        val view = inflater.inflate(R.layout.slide_search_ssl_certificate, null)
        addWarnings(error, view.findViewById(R.id.slide_search_dialog_add))
        fun show(id: Int, text: String?) = view.findViewById<TextView>(id).setText(text)
        val certificate = error?.certificate
        certificate?.issuedTo?.let { show(R.id.slide_search_to_common, it.cName); show(R.id.slide_search_to_org, it.oName); show(R.id.slide_search_to_org_unit, it.uName) }
        certificate?.issuedBy?.let { show(R.id.slide_search_by_common, it.cName); show(R.id.slide_search_by_org, it.oName); show(R.id.slide_search_by_org_unit, it.uName) }
        show(R.id.slide_search_issued_on, format(certificate?.validNotBeforeDate))
        show(R.id.slide_search_expires_on, format(certificate?.validNotAfterDate))
        AlertDialog.Builder(context)
            .setTitle(R.string.slidesearch_browser_certificate)
            .setView(view)
            .setPositiveButton(R.string.ssl_error_continue) { _, _ ->
                handler.proceed()
                tab.addAllowedSslError(error)
            }
            .setNegativeButton(R.string.ssl_error_cancel) { _, _ -> handler.cancel() }
            .setOnCancelListener { handler.cancel() }
            .show()
    }

    private fun format(date: Date?) = date?.let { DateFormat.getDateFormat(context).format(it) } ?: ""

    private fun addWarnings(error: SslError?, layout: LinearLayout) {
        for ((type, text) in WARNINGS) {
            if (error?.hasError(type) != true) continue
            val warning = inflater.inflate(R.layout.slide_search_ssl_error_warnings, layout, false)
            warning.findViewById<TextView>(R.id.slide_search_ssl_error).setText(text)
            layout.addView(warning)
        }
    }

    private companion object {
        val WARNINGS = listOf(
            SslError.SSL_EXPIRED to R.string.slidesearch_browser_ssl_expired,
            SslError.SSL_IDMISMATCH to R.string.slidesearch_browser_ssl_mismatch,
            SslError.SSL_NOTYETVALID to R.string.slidesearch_browser_ssl_not_valid,
            SslError.SSL_UNTRUSTED to R.string.slidesearch_browser_ssl_untrusted
        )
    }
}
