/*
 * Builds the others screen's list from separate pieces of state. Each setter stores one value and
 * rebuilds rows, the flat list of Row values that item count, view type and binding all read, in
 * the order account, privacy, notices, promotion, view model menu entries, then three fixed titled
 * sections. Account rows bind to AccountViewHolder and every other row to a RowHolder text line.
 * Binding a row reports it to OthersMenuListener and wires its taps to OthersClickListener.
 */
package jp.co.weltalin.android.yjtop.others

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Notice
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.toollist.adapter.AccountInfo

/** The others screen's row views, reported as each row is shown. */
interface OthersMenuListener {
    fun onMenuViewed(@StringRes stringRes: Int, showBadge: Boolean)
    fun onNoticeViewed(notice: Notice, position: Int)
    fun onAccountViewed(isLogin: Boolean)
    fun onPromotionViewed()
    fun onAccountPrivacyViewed()
    fun onPremiumViewed()
}

/** The others screen's row taps. */
interface OthersClickListener {
    fun onPremiumClick()
    fun onPromotionClick(url: String)
    fun onNoticeClick(notice: Notice, position: Int)
    fun onMenuClick(@StringRes stringRes: Int, showBadge: Boolean)
    fun onAccountClick(isLogin: Boolean)
    fun onAccountPrivacyClick()
}

/**
 * The others screen as one list: the account row and its privacy row, the notices, the promotion,
 * the menu rows the view model gives, then the information, about-this-app and company sections.
 * The account row is the account card ([AccountViewHolder]); each other row is one line of text, and
 * a section title row is not tappable.
 */
class OthersAdapter(
    private val kisekaeSettings: KisekaeSettings,
    private val viewListener: OthersMenuListener,
    private val clickListener: OthersClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While LOADING, the account and privacy rows are left out.
     */
    private var accountStatus = OthersState.Account.Status.LOADING
    private var accountDetail = AccountInfo.empty()
    private var accountPremium = false
    private var notices: List<Notice> = emptyList()
    private var menuItems: List<OthersMenuItem> = emptyList()
    private var promotionStatus = OthersState.Promotion.Status.NONE
    /**
     * The promotion's link; a promotion row needs this and status SHOWN.
     */
    private var promotionDetail: String? = null
    private var informationTitle = ""
    private var aboutAppTitle = ""
    private var companyTitle = ""
    /**
     * Replaced whole by rebuild; the RecyclerView methods read only this list.
     */
    private var rows: List<Row> = emptyList()
    /**
     * Null until the adapter is attached, and used only to filter view model menu entries.
     */
    private var resources: Resources? = null

    /**
     * Each setter changes one value and rebuilds all rows from every value, so the order of set
     * calls does not matter.
     */
    fun setAccountStatus(status: OthersState.Account.Status) { accountStatus = status; rebuild() }
    fun setAccountDetail(detail: AccountInfo) { accountDetail = detail; rebuild() }
    fun setAccountPremium(premium: Boolean) { accountPremium = premium; rebuild() }
    fun setNoticeItems(items: List<Notice>) { notices = items; rebuild() }
    fun setMenuItems(items: List<OthersMenuItem>) { menuItems = items; rebuild() }
    fun setPromotionStatus(status: OthersState.Promotion.Status) { promotionStatus = status; rebuild() }
    fun setPromotionDetail(detail: String?) { promotionDetail = detail; rebuild() }
    fun setInformationTitle(title: String) { informationTitle = title; rebuild() }
    fun setAboutAppTitle(title: String) { aboutAppTitle = title; rebuild() }
    fun setCompanyTitle(title: String) { companyTitle = title; rebuild() }

    private sealed class Row {
        data class Title(val text: String) : Row()
        data class Account(val detail: AccountInfo, val isPremium: Boolean) : Row()
        object AccountPrivacy : Row()
        data class NoticeRow(val notice: Notice, val position: Int) : Row()
        data class Promotion(val url: String) : Row()
        /**
         * Fixed section rows use the defaults: no badge and no version.
         */
        data class Menu(@StringRes val title: Int, val showBadge: Boolean = false, val version: String? = null) : Row()
    }

    private fun rebuild() {
        val list = mutableListOf<Row>()
        if (accountStatus != OthersState.Account.Status.LOADING) {
            list += Row.Account(accountDetail, accountPremium)
            list += Row.AccountPrivacy
        }
        // Notices keep their index in the notice list as position, which is what view and click
        // reports carry.
        notices.forEachIndexed { index, notice -> list += Row.NoticeRow(notice, index) }
        // Shown only when the status is SHOWN and a detail is set; either missing leaves no row.
        promotionDetail?.takeIf { promotionStatus == OthersState.Promotion.Status.SHOWN }?.let { list += Row.Promotion(it) }
        // An entry whose title the resources don't hold (an id of another resource table) is not listed.
        menuItems.filter { !resources?.getText(it.title, null).isNullOrEmpty() }
            .forEach { list += Row.Menu(it.title, it.badge != 0, it.version) }
        // Worked count: a loaded account, 2 notices, no promotion and 1 entry with a known title
        // give 2 + 2 + 0 + 1 + 8 + 6 + 8 = 27 rows, as the three sections add a title each to
        // their 7, 5 and 7 entries.
        list += Row.Title(informationTitle)
        INFORMATION.forEach { list += Row.Menu(it) }
        list += Row.Title(aboutAppTitle)
        ABOUT_APP.forEach { list += Row.Menu(it) }
        list += Row.Title(companyTitle)
        COMPANY.forEach { list += Row.Menu(it) }
        rows = list
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Before this runs resources is null, so rebuild drops every view model menu entry;
        // rebuilding here with the RecyclerView's resources brings back the ones with a known
        // title.
        resources = recyclerView.resources
        rebuild()
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Privacy, notice, promotion and menu rows share TYPE_ROW and one layout.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is Row.Title -> TYPE_TITLE
        is Row.Account -> TYPE_ACCOUNT
        else -> TYPE_ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Title and plain rows both become a RowHolder, with different layouts.
        if (viewType == TYPE_ACCOUNT) return AccountViewHolder(inflater.inflate(R.layout.listitem_others_account, parent, false))
        val layout = if (viewType == TYPE_TITLE) R.layout.listitem_others_title else R.layout.listitem_others_row
        return RowHolder(inflater.inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // The account card gets both click callbacks and reports its view through the last lambda;
        // a premium account also reports the premium view on each bind.
        if (row is Row.Account) {
            holder as AccountViewHolder
            holder.bind(row.detail, row.isPremium, clickListener::onAccountClick, clickListener::onPremiumClick) { _, isLogin ->
                viewListener.onAccountViewed(isLogin)
            }
            if (row.isPremium) viewListener.onPremiumViewed()
            return
        }
        // The cast holds because every non-account view type was created as a RowHolder.
        val text = (holder as RowHolder).text
        val resources = text.resources
        // Drops a listener left from the row this view showed before; title rows set none, so they
        // stay without a tap action.
        text.setOnClickListener(null)
        when (row) {
            is Row.Title -> {
                text.text = row.text
                // Only titles get the kisekae settings applied.
                kisekaeSettings.applyTo(text)
            }
            Row.AccountPrivacy -> {
                text.setText(R.string.others_account_privacy)
                text.setOnClickListener { clickListener.onAccountPrivacyClick() }
                // View reports fire on every bind, so a row scrolled back into view is reported
                // again.
                viewListener.onAccountPrivacyViewed()
            }
            is Row.NoticeRow -> {
                text.text = row.notice.title
                text.setOnClickListener { clickListener.onNoticeClick(row.notice, row.position) }
                viewListener.onNoticeViewed(row.notice, row.position)
            }
            is Row.Promotion -> {
                text.setText(R.string.others_promotion)
                text.setOnClickListener { clickListener.onPromotionClick(row.url) }
                viewListener.onPromotionViewed()
            }
            is Row.Account -> Unit
            is Row.Menu -> {
                // Resolved at bind from the view's resources; a version, when set, is appended
                // after a space.
                val title = resources.getText(row.title)
                text.text = row.version?.let { "$title $it" } ?: title
                text.setOnClickListener { clickListener.onMenuClick(row.title, row.showBadge) }
                viewListener.onMenuViewed(row.title, row.showBadge)
            }
        }
    }

    /**
     * Both the title and plain-row layouts must hold others_row_text, as each is bound through
     * this field.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.others_row_text)
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val TYPE_TITLE = 0
        private const val TYPE_ROW = 1
        private const val TYPE_ACCOUNT = 2

        /**
         * The fixed sections, in display order; each is shown under its title with no badge.
         */
        private val INFORMATION = listOf(
            R.string.others_menu_setting,
            R.string.others_menu_tab_edit,
            R.string.others_menu_s_barcode,
            R.string.others_menu_pickup,
            R.string.others_menu_sb_kisekae_gallery,
            R.string.others_menu_appslot,
            R.string.others_menu_sb_support,
        )
        private val ABOUT_APP = listOf(
            R.string.others_menu_app_info,
            R.string.others_menu_sb_terms_of_use,
            R.string.others_menu_sb_disclaimer,
            R.string.others_menu_sb_oss_dialog,
            R.string.ossdialog_copyright,
        )
        private val COMPANY = listOf(
            R.string.others_menu_sb_about_company,
            R.string.others_menu_sb_ir,
            R.string.others_menu_sb_sustainability,
            R.string.others_menu_sb_policy_of_media,
            R.string.others_menu_sb_policy_handling_info,
            R.string.others_menu_sb_policy_of_company,
            R.string.others_menu_sb_terms,
        )
    }
}
