package jp.co.weltalin.android.minp.dialog

/**
 * What a [MinpAlertDialogFragment] shows; the id names the dialog to its callback. A null or empty
 * label hides that button.
 */
data class AlertDialogArgs(
    val id: String,
    val title: String,
    val message: String,
    val positive: String? = null,
    val negative: String? = null
)
