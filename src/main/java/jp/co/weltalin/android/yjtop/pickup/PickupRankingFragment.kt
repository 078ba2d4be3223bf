/*
 * Shows a short list of pickup ranking words on the home screen and opens a web search when one is
 * tapped. On each resume it registers for EventBus events and calls loadRanking, which checks the
 * bucket, fetches titles from PickupRankingService on the io scheduler and shows them on the main
 * thread. A RefreshEvent triggers the same load again. On pause it unregisters and clears pending
 * loads. Whenever the whole block is shown or hidden, it posts a ViewVisibilityEvent so other code
 * can react.
 */
package jp.co.weltalin.android.yjtop.pickup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import timber.log.Timber
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.bucket.PickupRankingBucket
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.PickupRankingStore
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.search.PickupRankingService
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import kotlin.math.min

class PickupRankingFragment : Fragment() {

    lateinit var rootView: View

    lateinit var box: ViewGroup

    /**
     * Holds nine views in rank order, so index i holds the view tagged with rank i + 1.
     */
    lateinit var wordViews: List<TextView>

    /**
     * Both are built by companion factories when the fragment is constructed, so
     * DomainRegistry.ensureInstance runs at that point.
     */
    private val pickupRankingService: PickupRankingService = createPickupRankingService()

    private val serviceLogger: ServiceLogger<PickupRankingStore> = createServiceLogger()

    /**
     * Cleared in onPause, which cancels an unfinished ranking load while keeping the container
     * usable for the next onResume.
     */
    private val disposables = CompositeDisposable()

    private fun onWordClicked(textView: TextView, v: View) {
        openSearch(textView.text.toString())
        // The tag was set to the rank from 1 to 9 in createWordView; -1 covers a tag that is not
        // an Int.
        val rank = v.tag as? Int ?: -1
        serviceLogger.logClick(serviceLogger.getModule().click().word(rank))
    }

    private fun onLoadError(e: Throwable) {
        // A failed load hides the whole block rather than leaving old words on screen.
        hideRankingView()
        Timber.e(e)
    }

    fun hideRankingView() {
        rootView.visibility = View.GONE
        EventBus.getDefault().post(ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.PICKUP_RANKING))
    }

    fun createViews(inflater: LayoutInflater, container: ViewGroup?) {
        rootView = inflater.inflate(2131492994, container, false)
        box = rootView.findViewById(R.id.word_box)

        val list = mutableListOf<TextView>()
        // Each view is added to box as it is created, so the on-screen order follows rank.
        for (rank in (1..9)) {
            val wordView = createWordView(inflater, rank)
            list += wordView
        }
        wordViews = list
    }

    fun createWordView(inflater: LayoutInflater, rank: Int): TextView {
        // The view is inflated against box to get its layout params without attaching it, and is
        // then added once through addView.
        return (inflater.inflate(R.layout.pickup_ranking_word_text_view, box, false) as TextView)
            .also { box.addView(it) }
            .apply {
                tag = rank
                visibility = View.GONE
                // The view starts hidden and only becomes visible when showRanking has text for
                // it.
                setOnClickListener { v -> onWordClicked(this@apply, v) }
            }
    }

    fun openSearch(query: String) {
        // Returns without doing anything if the fragment is no longer attached.
        val context = context ?: return
        val sendLog = SearchService(DomainRegistry.ensureInstance()).sendSearchLog(
            query,
            DateRequest(Calendar.getInstance().time)
        )
        // The search log is sent in the background and errors are only logged. It is not added to
        // disposables, so pausing does not cancel it.
        sendLog.subscribeOn(AppSchedulers.io()).subscribe({}, { Timber.e(it) })

        val url = SearchUrlBuilder().baseUrl(Category.WEB.url)
            .param(SearchFr(DomainRegistry.ensureInstance()).getPickupRankingFrParam(SearchFr.OriginService.HOME.ordinal))
            .encoding("UTF-8")
            .query(query)
            .build()
        context.startActivity(BrowserIntents.createIntent(context, url))
    }

    fun showRanking(list: List<String>) {
        rootView.visibility = View.VISIBLE
        EventBus.getDefault().post(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.PICKUP_RANKING))

        // For example, with 12 titles only 9 are shown. With 5 titles, views 0 to 4 are filled and
        // views 5 to 8 are hidden by the next loop.
        val displayWordCount = min(list.size, wordViews.size)
        (0 until displayWordCount).forEach {
            val textViewWord = wordViews[it]
            textViewWord.text = list[it]
            textViewWord.visibility = View.VISIBLE
            // The view log receives the zero-based index it.
            serviceLogger.logView(serviceLogger.getModule().view().word(it, list[it]))
        }
        (list.size until wordViews.size).forEach {
            wordViews[it].visibility = View.GONE
        }
    }

    fun loadRanking() {
        // The bucket is checked on every load, so a change takes effect on the next resume or
        // refresh.
        if (isPickupRankingEnabled()) {
            val disposable = pickupRankingService.getRanking().map { it.titles }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(this::showRanking, this::onLoadError)
            disposable.addTo(disposables)
        } else {
            hideRankingView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host activity must implement ScreenProvider, or this cast throws.
        serviceLogger.setParentScreen((activity as ScreenProvider<*>).getScreen())
        createViews(inflater, container)
        return rootView
    }

    /**
     * This is only delivered between onResume and onPause, the span in which the fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        loadRanking()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        loadRanking()
    }

    companion object {
        fun createPickupRankingService(): PickupRankingService {
            return PickupRankingService(DomainRegistry.ensureInstance())
        }

        fun createServiceLogger() = ServiceLogger(PickupRankingStore())

        fun isPickupRankingEnabled(): Boolean {
            return DomainRegistry.ensureInstance().bucketService.isActive(PickupRankingBucket.TARGET)
        }
    }
}
