/*
 * Shows the coupon stream as a RecyclerView on a four-span grid and acts as the CouponView that
 * the presenter drives. Every view callback is forwarded to the adapter. onCreate builds the
 * presenter, the service logger, the screen size service and the adapter through the factory, and
 * onCreateView only wires the view to them. Because the span lookup reads the adapter, onCreate
 * must run before onCreateView. Pause and resume are passed to the presenter first and then to the
 * adapter. A load is requested on resume while the fragment is visible, and again whenever the
 * user-visible hint turns it visible.
 */
package jp.co.weltalin.android.yjtop.stream2.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import couponlog.CouponScreen
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import homelog.HomeScreenView
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollGridLayoutManager
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.coupon.CouponSet
import screenlog.ScreenLogging
import servicelog.ServiceHolder
import stream.FragmentVisibility
import stream.ItemDividerDecoration

class CouponFragment :
        Fragment(),
        CouponView,
        ScreenLogging<CouponScreen> {

    companion object

    /**
     * The adapter calls back here to scroll to the top and to request the next page.
     */
    inner class AdapterListener : CouponAdapter.Listener {
        override fun scrollToTop() {
            // The property is copied to a local so that the smart cast works. When there is no
            // view, or it is not a RecyclerView, nothing happens.
            val view = view
            if (view is RecyclerView) {
                view.smoothScrollToPosition(0)
            }
        }

        override fun loadNext() {
            presenter.getNext()
        }
    }

    /**
     * Every collaborator is created through this factory in onCreate.
     */
    private var factory: Factory = DefaultFactory()

    /**
     * This field is non-null only between onCreateView and onDestroyView.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Both are set in onCreate. A CouponView callback that arrives earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: CouponPresenter
    private lateinit var adapter: CouponAdapter

    private lateinit var serviceLogger: ServiceHolder<CouponScreen>
    private lateinit var screenSizeService: ScreenSizeService
    lateinit var adapterListener: CouponAdapter.Listener

    override fun isDefaultFontScale(): Boolean {
        // This is an exact comparison, so any system font scaling other than 1.0 returns false.
        return resources.configuration.fontScale == 1.0f
    }

    override fun getScreen2(): CouponScreen {
        // The cast throws ClassCastException if the holder's screen is not a CouponScreen.
        return serviceLogger.screen as CouponScreen
    }

    override fun onFontSizeChanged(fontSizeType: FontSizeType) {
        adapter.setFontSize(fontSizeType)
    }

    override fun onLoadResult(success: Boolean) {
        adapter.onDataLoaded(success)
    }

    override fun showCoupons(couponSet: CouponSet) {
        adapter.couponSet = couponSet
    }

    override fun updateCoupons(couponSet: CouponSet?) {
        adapter.updateCouponSet(couponSet)
    }

    override fun showTopLinks(list: List<TopLink>?) {
        adapter.setTopLinks(list)
    }

    override fun refreshData(updateDataSession: Boolean) {
        adapter.refreshData(updateDataSession)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A retained instance survives configuration changes. In that case onCreate does not run
        // again, so the presenter and adapter are reused for the new view.
        retainInstance = true

        presenter = factory.createPresenter(this, requireContext())

        serviceLogger = factory.createServiceHolder()
        // The logger is attached before the adapter is created, because the adapter receives it.
        serviceLogger.attach(requireContext())

        screenSizeService = factory.createScreenSizeService()

        adapterListener = AdapterListener()

        val context = requireContext()
        adapter = factory.createAdapter(
                this,
                adapterListener,
                serviceLogger,
                UrlHandler(urlClassifier = UrlClassifier(context), context = context)
        )

        // On first creation the bundle is null. On recreation it holds whatever saveState wrote in
        // onSaveInstanceState.
        adapter.restoreState(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recyclerView = inflater.inflate(R.layout.home_coupon, container, false)
                as RecyclerView
        this.recyclerView = recyclerView
        recyclerView.id = R.id.home_stream4_coupon_list
        recyclerView.setHasFixedSize(true)
        // There are 4 spans per row, and CouponSpanSizeLookup decides how many each item takes.
        val layoutManager = CustomSmoothScrollGridLayoutManager(context, 4).apply {
            setSpanSizeLookup(CouponSpanSizeLookup(adapter, screenSizeService))
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.j(CouponItemDecoration(requireContext()))
        recyclerView.j(ItemDividerDecoration(requireContext()))
        recyclerView.adapter = adapter

        if (activity is HomeScreenView) {
            // The parent screen is set only when the hosting activity is a HomeScreenView.
            // Otherwise it is left unchanged.
            serviceLogger.parentScreen = (activity as HomeScreenView).logParent
        }

        return this.recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The retained adapter outlives the view. Clearing it here detaches the destroyed
        // RecyclerView before the reference is dropped.
        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
        adapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
        adapter.onResume()
        // This avoids loading while the fragment is resumed but hidden, such as an off-screen
        // page.
        if (FragmentVisibility.isResumedVisible(this)) {
            presenter.loadData()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        adapter.saveState(outState)
    }

    override fun isUserVisible(): Boolean {
        // Visibility comes from the user-visible hint that the host sets through
        // setUserVisibleHint.
        return userVisibleHint
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The hint can be set before the fragment is added, and then nothing is forwarded.
        if (!isAdded) {
            return
        }

        adapter.onVisibilityChanged()

        // The hint turning visible requests a load, just as onResume does when the fragment is
        // already visible.
        if (FragmentVisibility.isVisibleToUser(this)) {
            presenter.loadData()
        }
    }

    // Coupons take one column in landscape and two in portrait; other items span the full row
    private class CouponSpanSizeLookup(private val adapter: CouponAdapter,
                                       private val screenSizeService: ScreenSizeService) : GridLayoutManager.SpanSizeLookup() {
        /**
         * In portrait a coupon takes 2 of 4 spans, so two fit in a row. In landscape it takes 1,
         * so four fit. Any other item takes all 4 spans.
         */
        override fun getSpanSize(position: Int): Int {
            return if (adapter.hasCouponAt(position)) {
                if (screenSizeService.isLandscape) {
                    1
                } else {
                    2
                }
            } else {
                4
            }
        }
    }
}
