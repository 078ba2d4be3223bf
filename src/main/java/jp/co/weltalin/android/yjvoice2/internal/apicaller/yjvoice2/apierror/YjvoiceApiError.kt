package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.apierror

/** The error the recognition API answers: its own code and message. */
class YjvoiceApiError(private val code: Int, val message: String?) {
    fun code(): Int = code
}
