/*
 * Shows the list on the "others" screen and handles its view and tap events. onViewCreated binds
 * the layout, applies the theme and builds an OthersAdapter from two callback objects. It then
 * collects viewModel.uiState while the view is started, pushes every section into the adapter and
 * redraws the list. Both callback objects turn a menu string resource, notice, account or
 * promotion row into a log entry taken from loggerState's module. The view callbacks send that
 * entry as a view log. The tap callbacks send it as a click log and then open a browser intent or
 * an activity, or hand the action to the host through listener. Each time the view resumes, the
 * menu, account and notice data are refreshed and the theme is reapplied, and each badge update
 * posts a MenuUpdateEvent while the view is resumed.
 */
package jp.co.weltalin.android.yjtop.others

import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.FragmentOthersBinding
import jp.co.weltalin.android.yjtop.domain.model.Notice
import jp.co.weltalin.android.yjtop.servicelogger.screen.others.OthersScreenLog
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.home.event.MenuUpdateEvent
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.others.OthersTopTabContract.SingleSource
import android.content.Intent
import org.greenrobot.eventbus.EventBus

/**
 * The layout resource is passed to the Fragment constructor, so the base class inflates the view
 * and onViewCreated only has to bind to it.
 */
class OthersFragment : Fragment(R.layout.fragment_others) {

    // region: Navigator

    var listener: SingleSource? = null
        /**
         * This is set only in onAttach, and only when the host context implements SingleSource.
         * Otherwise it stays null, and the license and login requests below do nothing.
         */
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that provides a screen becomes the parent screen for this fragment's logs, before
        // any view or click is logged.
        if (context is ScreenProvider<*>) {
            loggerState.setParentScreen(context.getScreen())
        }

        if (context is SingleSource) {
            listener = context
        }
    }

    /**
     * The adapter calls these when rows become visible. Each method builds a ViewLog from the
     * module's item factory and sends it through loggerState.logView.
     */
    private val menuCallback = object : OthersMenuListener {
        override fun onMenuViewed(@StringRes stringRes: Int, showBadge: Boolean) {
            // A resource that resolveLogEntryFor does not map gives null, so that row's view is
            // not logged at all.
            resolveLogEntryFor(stringRes, showBadge)?.let { loggerState.logView(it) }
        }

        override fun onNoticeViewed(notice: Notice, position: Int) {
            // The entry is keyed by both notice id and list position, so the same notice shown at
            // another row gives a different entry.
            val entry = loggerState.getModule().items().notice(notice.id, position)
            loggerState.logView(entry)
        }

        // The account row logs one of two entries depending on login state; onAccountClick picks
        // its entry in the same way.
        override fun onAccountViewed(isLogin: Boolean) {
            val entry = with(loggerState.getModule().items()) {
                if (isLogin) accountLoggedIn() else accountLoggedOut()
            }
            loggerState.logView(entry)
        }

        override fun onPromotionViewed() {
            val entry = loggerState.getModule().items().promotion()
            loggerState.logView(entry)
        }

        override fun onAccountPrivacyViewed() {
            val entry = loggerState.getModule().items().accountPrivacy()
            loggerState.logView(entry)
        }

        override fun onPremiumViewed() {
            val entry = loggerState.getModule().items().premium()
            loggerState.logView(entry)
        }
    }

    /**
     * Handles every tap on the list, not only notices. Each handler first logs a click with
     * ClickLog.create, using the same entry its view counterpart uses, and then navigates.
     */
    private val noticeCallback = object : OthersClickListener {
        override fun onPremiumClick() {
            val entry = loggerState.getModule().items().premium()
            loggerState.logClick(ClickLog.create(entry))
            startActivity(
                BrowserIntents.createIntent(
                    requireContext(),
                    "https://premium.portal.example/?sc_e=stpage_lyp_other_account_app_prem"
                )
            )
        }

        override fun onPromotionClick(url: String) {
            val entry = loggerState.getModule().items().promotion()
            loggerState.logClick(ClickLog.create(entry))
            startActivity(BrowserIntents.createIntent(requireContext(), url))
        }

        override fun onNoticeClick(notice: Notice, position: Int) {
            val entry = loggerState.getModule().items().notice(notice.id, position)
            loggerState.logClick(ClickLog.create(entry))

            // A notice whose url is null or empty still gets its click logged, but nothing is
            // opened.
            if (!notice.url.isNullOrEmpty()) {
                startActivity(BrowserIntents.createIntent(requireContext(), notice.url))
            }
        }

        // The click is logged only when an entry resolves, while the navigation below runs either
        // way.
        override fun onMenuClick(@StringRes stringRes: Int, showBadge: Boolean) {
            resolveLogEntryFor(stringRes, showBadge)?.let { entry ->
                loggerState.logClick(ClickLog.create(entry))
            }

            // This when has no else branch. A resource with a log entry but no branch here, such
            // as others_menu_default_tab, is logged on tap and does nothing else.
            when (stringRes) {
                R.string.others_menu_sb_kisekae_gallery -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://kisekae.portal.example/gallery/?source=yjapp_menu"
                        )
                    )
                    // After the gallery opens, the tab bar badge service is told that the gallery
                    // was clicked.
                    tabBar.onKisekaeGalleryClicked()
                }
                R.string.others_menu_sb_about_company -> {
                    startActivity(
                        BrowserIntents.createIntent(requireContext(), "https://www.corp.example/ja/")
                    )
                }
                // コード読み取り
                R.string.others_menu_s_barcode -> {
                    // The barcode reader is started from the hosting activity, not from this
                    // fragment.
                    BarcodeReaderActivity.start(requireActivity())
                }
                // Pickup opens the browser's default intent, with no URL given here.
                R.string.others_menu_pickup -> startActivity(
                    BrowserIntents.createDefaultIntent(requireContext())
                )
                // The app info URL is read from AppInfoHelper at the moment of the tap.
                R.string.others_menu_app_info -> startActivity(
                    BrowserIntents.createIntent(
                        requireContext(),
                        AppInfoHelper.getUrl(requireContext())
                    )
                )
                R.string.others_menu_sb_support -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://support.help.example/SaaYjapp/s/"
                        )
                    )
                }
                R.string.others_menu_appslot -> startActivity(
                    BrowserIntents.createIntent(
                        requireContext(),
                        "https://toku.portal.example/appslot/lot?sc_e=yttb_m2cwithlp_app"
                    )
                )
                // 設定
                R.string.others_menu_setting -> SettingActivity.start(requireActivity())
                R.string.others_menu_tab_edit -> startActivity(
                    TabEditActivity.createIntent(requireContext())
                )
                R.string.ossdialog_copyright -> startActivity(
                    BrowserIntents.createIntent(
                        requireContext(),
                        "https://s.cdn.example/images/yjtop-app/assist/html/copyright.html"
                    )
                )
                R.string.others_menu_sb_disclaimer -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://www.corp.example/ja/company/disclaimer/"
                        )
                    )
                }
                R.string.others_menu_sb_terms_of_use -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://www.corp.example/ja/company/terms/#anc2"
                        )
                    )
                }
                R.string.others_menu_sb_ir -> {
                    startActivity(
                        BrowserIntents.createIntent(requireContext(), "https://www.corp.example/ja/ir.html")
                    )
                }
                R.string.others_menu_sb_oss_dialog -> {
                    // The license dialog is left to the host and is skipped when no listener is
                    // attached.
                    listener?.showLicense()
                }
                R.string.others_menu_sb_policy_of_media -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://www.corp.example/ja/company/mediastatement/"
                        )
                    )
                }
                R.string.others_menu_sb_policy_handling_info -> {
                    startActivity(
                        BrowserIntents.createIntent(requireContext(), "https://privacy.corp.example/ja/")
                    )
                }
                R.string.others_menu_sb_policy_of_company -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://www.corp.example/ja/company/privacypolicy/"
                        )
                    )
                }
                R.string.others_menu_sb_sustainability -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://www.corp.example/ja/sustainability/"
                        )
                    )
                }
                R.string.others_menu_sb_terms -> {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            "https://www.corp.example/ja/company/terms/"
                        )
                    )
                }
            }
        }

        override fun onAccountClick(isLogin: Boolean) {
            with(loggerState.getModule().items()) {
                if (isLogin) accountLoggedIn() else accountLoggedOut()
            }.let {
                loggerState.logClick(ClickLog.create(it))
            }

            if (isLogin) {
                // A logged-in user goes to account management with request code 0. A logged-out
                // user is sent to the host's login request instead.
                DomainRegistry.getInstance().loginService.startAccountManagement(requireActivity(), 0)
            } else {
                listener?.requestLogin()
            }
        }

        override fun onAccountPrivacyClick() {
            val entry = loggerState.getModule().items().accountPrivacy()
            loggerState.logClick(ClickLog.create(entry))
            startActivity(
                BrowserIntents.createIntent(requireContext(), "https://accounts.portal.example/privacy/")
            )
        }
    }

    // endregion

    // region: Binding

    var binding: FragmentOthersBinding by BindingDelegates.of(this)

    /**
     * This stays null until onViewCreated. The uiState collector uses a safe call, so emissions
     * that arrive before then are ignored.
     */
    var adapter: OthersAdapter? = null
        private set

    /**
     * Reapplies the theme to the list only when KisekaeSettings says it should apply. It runs on
     * every resume, whereas onViewCreated applies the theme without that check.
     */
    private fun reloadAds() {
        val kisekaeSettings = KisekaeSettings.getInstance()
        if (kisekaeSettings.shouldApply()) kisekaeSettings.applyTo(binding.recyclerView)
    }

    // endregion

    // region: View Model

    val viewModel: OthersViewModel by lazy { viewModelFactory.createViewModel(this) }

    /**
     * The factory is created when the fragment is constructed. viewModel is created lazily on its
     * first access, which happens in the resume observer or a collector.
     */
    private val viewModelFactory: OthersFragmentModule = OthersViewModelFactory()

    // endregion

    // region: Tab Bar

    private val tabBar = TabBarBadgeService(DomainRegistry.getInstance())

    // endregion

    // region: Logging (Tapped Item)

    var loggerState = ServiceLogger(OthersScreenLog())
        /**
         * There is one ServiceLogger per fragment instance, wrapping OthersScreenLog. Every view
         * and click entry comes from its module's items().
         */
        private set

    /**
     * The view and click paths share this mapping, so a menu row logs the same entry when it is
     * seen and when it is tapped. Any resource not listed returns null and is not logged. Only the
     * gallery entry depends on showBadge.
     */
    private fun resolveLogEntryFor(
        @StringRes stringRes: Int,
        showBadge: Boolean
    ): ViewLog? = loggerState.getModule().items().let { entryFactory ->
        when (stringRes) {
            R.string.others_menu_appslot -> entryFactory.appslot()

            R.string.others_menu_sb_about_company -> entryFactory.aboutCompany()

            R.string.others_menu_sb_terms -> entryFactory.terms()
            R.string.others_menu_sb_terms_of_use -> entryFactory.termsOfUse()
            R.string.others_menu_sb_sustainability -> entryFactory.sustainability()

            R.string.others_menu_sb_disclaimer -> entryFactory.disclaimer()
            R.string.others_menu_app_info -> entryFactory.appInfo()

            R.string.others_menu_sb_ir -> entryFactory.ir()

            R.string.others_menu_sb_policy_handling_info -> entryFactory.policyHandlingInfo()
            R.string.others_menu_sb_policy_of_company -> entryFactory.policyOfCompany()
            R.string.others_menu_sb_policy_of_media -> entryFactory.policyOfMedia()

            // The badge flag is passed through, so a gallery row shown with a badge gives a
            // different entry from one without.
            R.string.others_menu_sb_kisekae_gallery -> entryFactory.kisekaeGallery(showBadge)
            R.string.others_menu_sb_support -> entryFactory.support()
            R.string.ossdialog_copyright -> entryFactory.copyright()
            R.string.others_menu_sb_oss_dialog -> entryFactory.ossDialog()

            R.string.others_menu_s_barcode -> entryFactory.barcode()
            R.string.others_menu_default_tab -> entryFactory.defaultTab()
            R.string.others_menu_pickup -> entryFactory.pickup()
            R.string.others_menu_setting -> entryFactory.setting()
            R.string.others_menu_tab_edit -> entryFactory.tabEdit()

            else -> null
        }
    }

    // endregion

    @SuppressLint("VisibleForTests", "NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding
        binding = FragmentOthersBinding.bind(view)

        // Theme
        KisekaeSettings.getInstance().applyTo(binding.recyclerView)

        // Recycler View
        adapter = OthersAdapter(
            KisekaeSettings.getInstance(),
            menuCallback,
            noticeCallback
        ).also { adapter ->
            adapter.setInformationTitle("インフォメーション")
            adapter.setAboutAppTitle("このアプリについて")
            // All three section titles are set before the adapter is attached to the recycler
            // view.
            adapter.setCompanyTitle("サンプル合同会社")

            binding.recyclerView.adapter = adapter
        }

        // Fixed size tells the RecyclerView that changes to item content do not change its own
        // size.
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The observer is attached to the view's lifecycle, so it is added again each time the
        // view is created. The refreshes run on every resume, including the first.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                viewModel.refreshMenu()
                viewModel.refreshAccount()
                viewModel.refreshNotice()

                // The theme is reapplied after the three refresh requests are made.
                reloadAds()
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels this collection when the view drops below STARTED and
            // restarts it when the view starts again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    adapter?.let {
                        it.setAccountStatus(uiState.account.status)
                        it.setNoticeItems(uiState.notice.items)
                        it.setAccountDetail(uiState.account.detail)
                        it.setAccountPremium(uiState.account.isPremium)
                        it.setMenuItems(uiState.menuItems)
                        it.setPromotionStatus(uiState.promotion.status)
                        it.setPromotionDetail(uiState.promotion.detail)
                        it.notifyDataSetChanged()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Badge updates are collected only while the view is resumed, and the collection
            // restarts on each resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.badgeUpdates.collect {
                    // The emitted value is ignored, and each update posts a fresh MenuUpdateEvent
                    // on the default EventBus.
                    EventBus.getDefault().post(MenuUpdateEvent())
                }
            }
        }
    }

    companion object
}
