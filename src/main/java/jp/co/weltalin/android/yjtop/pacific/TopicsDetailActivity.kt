/*
 * Hosts the detail screen for one topic. createIntent packs the topic id, URL, click time and
 * origin into the intent. On first creation, onCreate reads them back, picks a fragment through
 * the presenter and adds it to the content frame under the tag "DetailFragment", along with the
 * search and follow sheets. A back press goes to that fragment first and then to the default
 * handling. The service logger comes lazily from the presenter: it is bound in onCreate, paused
 * and resumed with the activity, and sends a view log and a user action log on each resume.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import androidx.activity.OnBackPressedCallback
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.WindowFocusListener
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetFragment
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetFragment
import jp.co.weltalin.android.yjtop.search.unitlink.SearchUnitLinkFragment
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.TopicsDetailScreen

class TopicsDetailActivity : BaseActivity(), ModuleHost, ScreenProvider<TopicsDetailScreen> {

    /**
     * Supplies the service logger, the fragments, the log source, the user action builder and the
     * sender that this activity uses.
     */
    private var presenter: TopicsDetailActivityPresenter = TopicsDetailActivityPresenterImpl()

    /**
     * Built on first access, which is the bind call in onCreate; getScreen and every pause or
     * resume read through this same instance.
     */
    private val serviceLogger: ServiceLogger2<TopicsDetailScreen> by lazy { presenter.createServiceLogger() }

    /**
     * Uses the tag given in onCreate's add, so it returns null before that transaction commits or
     * if the fragment there is not a DetailFragmentBase.
     */
    private fun findDetailFragment(): DetailFragmentBase? = supportFragmentManager.findFragmentByTag("DetailFragment") as? DetailFragmentBase

    companion object {

        /**
         * NEW_TASK lets a context that is not an Activity start this screen. The click time is
         * taken when the intent is built, and onCreate reads it back as 0 when it is absent.
         */
        @JvmStatic
        fun createIntent(context: Context, topicsId: String, topicsUrl: String, from: String?): Intent {
            return Intent(context, TopicsDetailActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("topics_id", topicsId)
                putExtra("topics_url", topicsUrl)
                putExtra("stream_click_time", System.currentTimeMillis())
                putExtra("topics_start_from", from)
            }
        }
    }

    fun onArticleSelected(article: PacificArticle) {

    }

    override val originService: SearchFr.OriginService = SearchFr.OriginService.TOPICS_DETAIL

    override val searchEventFr: String = "topics"

    fun getCacheName(): String {
        return "tpcache"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pacific_detail)

        // Gets the launch intent on every creation, including one restored from saved state.
        NotificationHelper.handlePushIntent(applicationContext, intent)

        serviceLogger.also {
            // This first access creates the logger from the presenter and binds it to this
            // activity before any fragment exists.
            it.bind(this)

            // Fragments are added only on first creation, because after a recreation the fragment
            // manager restores them, and adding them again would stack a second "DetailFragment".
            if (savedInstanceState == null) {
                val topicsId = intent.getStringExtra("topics_id")
                val topicsUrl = intent.getStringExtra("topics_url")
                val clickTime = intent.getLongExtra("stream_click_time", 0L)
                val from = intent.getStringExtra("topics_start_from")

                // A null or blank extra gives a logged error and an empty fragment instead of a
                // crash; for example, a topicsUrl of "  " takes this branch.
                val fragment = if (topicsId.isNullOrBlank() || topicsUrl.isNullOrBlank()) {
                    ErrorLogger.log("topicsId or topicsUrl is invalid")
                    presenter.createEmptyFragment()
                } else {
                    presenter.createFragment(topicsId, topicsUrl, clickTime, from)
                }
                supportFragmentManager.beginTransaction()
                    .add(R.id.contentFrame, fragment, "DetailFragment")
                    .replace(R.id.search_unit_link_container, SearchUnitLinkFragment())
                    .replace(R.id.fontSizeSheet, SearchBottomSheetFragment())
                    .replace(R.id.timelineDetailBottomSheet, FollowBottomSheetFragment())
                    .commit()
            }
        }

        // Forwards to the detail fragment, then disables itself and dispatches again so the next
        // callback or the default finish runs; while it is still enabled, the second dispatch
        // would land back in this method.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findDetailFragment()?.onBackPressed()
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        serviceLogger.pause()
    }

    override fun onResume() {
        super.onResume()
        serviceLogger.resume()

        // Any font scale other than exactly 1, smaller or larger (e.g. 0.85 or 1.3), is logged as
        // a large font.
        val logValue = presenter.getLogSource().origin.logValue
        val fontLarge = resources.configuration.fontScale != 1F
        getScreen().sendViewLog(getScreen().createViewLog(logValue, fontLarge))

        presenter.run {
            // The event name is sent spelled as it stands, and the content id is the intent's
            // topic id, which may be null.
            val action = userActionLogBuilder.eventName("datail-topics-news")
                .contentId(intent.getStringExtra("topics_id"))
                .build()
            logger.send(action)
        }
    }

    override fun onActionModeFinished(mode: ActionMode) {
        super.onActionModeFinished(mode)
    }

    /**
     * Only a content fragment that implements WindowFocusListener hears about focus changes, and
     * it hears before the activity's own handling.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? WindowFocusListener)?.onWindowFocusChanged(hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }

    override fun getScreen(): TopicsDetailScreen = serviceLogger.screen
}
