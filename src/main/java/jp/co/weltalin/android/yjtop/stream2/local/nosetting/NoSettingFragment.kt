/*
 * Shows the stream tab for a setting the user has not yet made, as a list fed by NoSettingAdapter.
 * onCreate reads the SettingTab from the arguments and has the presenter build the service logger
 * and then the adapter. onCreateView wraps that adapter in a configured RecyclerView. The pause,
 * resume and visibility events are passed on to the adapter, and the adapter's Listener callback
 * opens the location registration screen.
 */
package jp.co.weltalin.android.yjtop.stream2.local.nosetting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollLinearLayoutManager
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs.SettingTab
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredActivity
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration
import kotlin.jvm.JvmStatic

class NoSettingFragment : Fragment(), ScreenProvider<ServiceScreen>,
        NoSettingAdapter.Listener {

    companion object {
        private const val SETTING_TAB_KEY = "no_setting_fragment_setting_tab"

        @JvmStatic
        fun createArguments(settingTab: SettingTab): Bundle = Bundle().apply {
            putSerializable(SETTING_TAB_KEY, settingTab)
        }
    }

    private lateinit var serviceLogger: ServiceLogger2<ServiceScreen>

    private lateinit var noSettingAdapter: NoSettingAdapter

    private var presenter: NoSettingPresenter = NoSettingPresenterImpl()

    /**
     * serviceLogger is lateinit, so calling this before onCreate throws.
     */
    override fun getScreen(): ServiceScreen = serviceLogger.screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val settingTab = arguments?.getSerializable(SETTING_TAB_KEY) as SettingTab

        // The logger is built and bound first, because the adapter below needs it.
        serviceLogger = presenter.createServiceLogger(settingTab.ultId)
        serviceLogger.bind(this)

        noSettingAdapter = presenter.createAdapter(this, serviceLogger, settingTab, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recyclerView = inflater.inflate(R.layout.stream_recycler_fragment, container, false) as RecyclerView
        recyclerView.id = R.id.stream_recycler_view
        // A null animator turns off item change animations. setHasFixedSize says that adapter
        // changes do not resize the list itself.
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = CustomSmoothScrollLinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(FeedItemDecoration(requireContext()))
        recyclerView.adapter = noSettingAdapter
        return recyclerView
    }

    override fun onPause() {
        super.onPause()
        noSettingAdapter.pause()
    }

    override fun onResume() {
        super.onResume()
        noSettingAdapter.resume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // setUserVisibleHint can be called while the fragment is not added, for example before it
        // is attached. At that point the lateinit adapter may not exist yet, so the call is
        // skipped.
        if (!isAdded) return

        noSettingAdapter.onUserVisible()
    }

    /**
     * The adapter calls this through NoSettingAdapter.Listener. This fragment is passed to the
     * adapter as that listener in onCreate.
     */
    override fun openLocationSettings() {
        startActivity(LocationRegisteredActivity.createIntent(requireContext(), "st_local"))
    }
}
