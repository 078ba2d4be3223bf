package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.content.Intent

/** A page's file upload: the chooser's result goes back to the page that asked. */
object FileUploadHelper {
    fun interface FileUploadCallback {
        fun onResult(context: Context, resultCode: Int, data: Intent?)
    }
}
