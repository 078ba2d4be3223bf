package jp.co.weltalin.android.yjtop.preinstall

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.common.agreementlib.YCSVReader
import jp.co.weltalin.android.yjtop.R

/**
 * The terms agreement asked for before the app is first used, and again when the terms change:
 * the stored answer, and the dialog that asks for it (app name, the permissions the app uses, the
 * privacy policy link, agree and exit).
 */
object AgreementUtils {

    /** The terms version the app asks agreement for; raise it when the terms change. */
    const val AGREEMENT_VERSION = 1

    /** Never agreed. */
    const val RESULT_FIRST = 0

    /** Agreed to an older version of the terms. */
    const val RESULT_UPDATED = 1

    /** Agreed to the current terms. */
    const val RESULT_AGREED = 2

    private const val PREFERENCE_NAME = "agreement"
    private const val KEY_AGREED_VERSION = "agreed_version"

    /** Told of the answer given in the dialog. */
    interface AgreementListener {
        fun onAgreed()

        fun onExitRequested()
    }

    @JvmStatic
    fun getResult(context: Context): Int {
        val agreed = preferences(context).getInt(KEY_AGREED_VERSION, 0)
        return when {
            agreed >= AGREEMENT_VERSION -> RESULT_AGREED
            agreed > 0 -> RESULT_UPDATED
            else -> RESULT_FIRST
        }
    }

    @JvmStatic
    fun isAgreed(listener: AgreementListener?, result: Int): Boolean = result == RESULT_AGREED

    /** Records agreement to the current terms. */
    @JvmStatic
    fun agree(context: Context) {
        preferences(context).edit().putInt(KEY_AGREED_VERSION, AGREEMENT_VERSION).apply()
    }

    /**
     * The dialog asking for agreement, or null when [result] needs none. Agree records the answer
     * before the listener hears of it; exit records nothing.
     */
    @JvmStatic
    fun createDialog(activity: Activity, listener: AgreementListener, result: Int): Dialog? {
        if (isAgreed(listener, result)) {
            return null
        }
        val dialog = Dialog(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.yjcommon_agreement_dialog, null)
        view.findViewById<TextView>(R.id.LayoutCustom).setText(
            if (result == RESULT_UPDATED) R.string.agreement_message_updated else R.string.agreement_message_first
        )
        val rows = view.findViewById<LinearLayout>(R.id.LayoutPermission)
        for (permission in YCSVReader().readCSV(activity, R.raw.permissions)) {
            val row = LayoutInflater.from(activity).inflate(R.layout.yjcommon_agreement_permission_row, rows, false)
            row.findViewById<TextView>(R.id.TextPermissionLabel).text = permission[0]
            row.findViewById<TextView>(R.id.TextPermissionDescription).text = permission.getOrElse(1) { "" }
            rows.addView(row)
        }
        view.findViewById<TextView>(R.id.TextPrivacyPolicy).setOnClickListener {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.yjcommon_agreement_privacy_policy_url)))
            )
        }
        view.findViewById<TextView>(R.id.ButtonPositive).setOnClickListener {
            agree(activity)
            dialog.dismiss()
            listener.onAgreed()
        }
        view.findViewById<TextView>(R.id.ButtonNegative).setOnClickListener {
            dialog.dismiss()
            listener.onExitRequested()
        }
        dialog.setContentView(view)
        return dialog
    }

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
}
