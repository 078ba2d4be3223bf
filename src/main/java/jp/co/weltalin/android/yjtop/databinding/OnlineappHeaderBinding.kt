package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R

/** View binding of the headers onlineapp_sign_header and onlineapp_complete_header (included as `header`), written by hand. */
class OnlineappHeaderBinding(val container: View) {
    val icon: ImageView = container.findViewById(R.id.icon)
    val label: TextView = container.findViewById(R.id.label)
}
