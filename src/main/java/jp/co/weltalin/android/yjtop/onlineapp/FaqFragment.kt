/*
 * Shows an expandable FAQ list whose data comes from a presenter. When the view is created, the
 * fragment asks the presenter to load the list. The presenter answers with showFaqList, or with
 * showDefaultFaqList, which builds a fallback list from string resources. Group taps are reported
 * to the presenter before the list toggles. The presenter is either passed in or created by
 * DefaultFaqDelegate with this fragment as its view.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.databinding.FaqBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationFaqList

class FaqFragment(
    presenter: FaqPresenterContract? = null
) : Fragment(), FaqViewContract {

    override fun showDefaultFaqList() {
        // Because of the safe call, the argument is evaluated only when listView is non-null, so b
        // is not touched after the view is destroyed.
        listView?.setAdapter(
            b.root.context.buildFaqList()
                .let { faqList ->
                    FaqExpandableListAdapter(faqList)
                }
        )
    }

    override fun showFaqList(faqList: OnlineApplicationFaqList) {
        listView?.setAdapter(
            FaqExpandableListAdapter(faqList)
        )
    }

    /**
     * Null once the binding is cleared, which makes late presenter callbacks do nothing.
     */
    val listView: OnlineApplicationFaqListView?
        get() = if (binding != null) b.faqListView else null

    private var binding: FaqBinding? = null
    private val b get() = binding!!

    private var delegate: FaqDelegate = DefaultFaqDelegate()
    /**
     * Property initializers run in declaration order, so delegate must stay declared above this
     * line.
     */
    private val presenter: FaqPresenterContract = presenter ?: delegate.createPresenter(this)

    private fun setupListeners() {
        // Called on every view creation; a result may arrive asynchronously after this method
        // returns.
        presenter.loadFaqList()

        b.faqListView.setOnGroupClickListener { parent, v, groupPosition, id ->
            presenter.onGroupToggled(
                parent.isGroupExpanded(groupPosition), groupPosition + 1
            )
            return@setOnGroupClickListener false // not consumed, so the group still expands or collapses
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FaqBinding.inflate(inflater, container, false)

        setupListeners()

        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Each row holds three resource ids, resolved to strings and passed to Faq by position, so the
     * order within a row matters.
     */
    private fun Context.buildFaqList(): OnlineApplicationFaqList {
        return listOf(
            listOf(R.string.online_app_faq_cancel_apply, R.string.online_app_faq_cancel_apply_hint, R.string.online_app_faq_cancel_apply_a_label),
            listOf(R.string.online_app_faq_apply_change, R.string.online_app_faq_apply_change_hint, R.string.online_app_faq_apply_change_a_label),
            listOf(R.string.online_app_faq_disapproval_message, R.string.online_app_faq_disapproval_message_hint, R.string.online_app_faq_disapproval_message_a_label),
            listOf(R.string.online_app_faq_when_i_can_get_card, R.string.online_app_faq_when_i_can_get_card_hint, R.string.online_app_faq_when_i_can_get_card_a_label),
            listOf(R.string.online_app_faq_card_kind, R.string.online_app_faq_card_kind_hint, R.string.online_app_faq_card_kind_a_label)
        ).map { data ->
            data.map {
                getString(it)
            }
        }
        .map { data ->
            OnlineApplicationFaqList.Faq(data[0], data[1], data[2])
        }
        .let { list ->
            OnlineApplicationFaqList(list)
        }
    }
}
