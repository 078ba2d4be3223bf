package jp.co.weltalin.android.yjtop.kisekae

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R

/** The theme download's notice that the device lacks the free space a theme needs; its button goes home. */
class KisekaeThemeDownloadErrorNoticeFragment : Fragment(R.layout.fragment_kisekae_download_error_notice) {

    interface NoticeListener {
        fun backToHome()
    }

    private var listener: NoticeListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? NoticeListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.back_to_home).setOnClickListener { listener?.backToHome() }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }
}
