/*
 * Dialog offering three ways to share a news item. newInstance stores a NewsShareData in the
 * arguments. onCreateDialog reads that data back and makes this fragment the click listener of
 * three menu rows. onClick dispatches on the clicked view's id to a ShareHelper call plus a logged
 * event, then dismisses.
 */
package jp.co.weltalin.android.yjtop.common.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.io.Serializable
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.pacific.ShareHelper
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

class ContextMenuDialogFragment : DialogFragment(), View.OnClickListener {

    data class NewsShareData(
        val title: String,
        val url: String,
        val cpName: String? = null
    ) : Serializable {
        /**
         * Computed once when the object is built, for example title "A" with cpName "B" gives
         * "A（B）" with full-width parentheses, while a null or empty cpName gives just "A".
         */
        val shareTitle = if (!cpName.isNullOrEmpty()) "$title（$cpName）" else title
    }

    private var shareData: NewsShareData? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The key is the simple class name, as written by newInstance(). If the argument is missing or
        // of another type, shareData stays null and every click is ignored.
        shareData = arguments?.getSerializable(NewsShareData::class.java.simpleName)
                as? NewsShareData
        // Inflated without a parent because the view becomes the dialog's content view.
        val view = View.inflate(requireContext(), R.layout.news_article_context_menu, null)
        view.findViewById<TextView>(R.id.news_article_context_menu_facebook).setOnClickListener(this)
        view.findViewById<TextView>(R.id.news_article_context_menu_share).setOnClickListener(this)
        view.findViewById<TextView>(R.id.news_article_context_menu_twitter).setOnClickListener(this)
        return Dialog(requireContext()).apply {
            setContentView(view)
        }
    }

    override fun onClick(v: View?) {
        shareData?.let { data ->
            v?.also {
                // Clicks are ignored when the fragment has no dialog.
                if (dialog != null) {
                    when (it.id) {
                        R.id.news_article_context_menu_facebook -> {
                            ShareHelper.shareToFacebook(requireActivity(), data.shareTitle, data.url)
                            ServiceLogger2.log(ServiceLogEvents.facebookClick())
                        }
                        R.id.news_article_context_menu_share -> {
                            ShareHelper.shareUrl(requireActivity(), data.url)
                            ServiceLogger2.log(ServiceLogEvents.shareClick())
                        }
                        R.id.news_article_context_menu_twitter -> {
                            ShareHelper.shareToTwitter(requireActivity(), data.shareTitle, data.url)
                            ServiceLogger2.log(ServiceLogEvents.twitterClick())
                        }
                    }
                    // Runs for any clicked view once a dialog exists, even an id matching none of
                    // the branches. Allowing state loss means this does not throw after the host's
                    // state has been saved.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(newsShareData: NewsShareData): ContextMenuDialogFragment {
            return ContextMenuDialogFragment().apply {
                val args = Bundle()
                // Written under the same key that onCreateDialog reads.
                args.putSerializable(NewsShareData::class.java.simpleName, newsShareData)
                arguments = args
            }
        }
    }
}
