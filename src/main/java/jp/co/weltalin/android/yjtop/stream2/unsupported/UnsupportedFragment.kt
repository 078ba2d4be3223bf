/*
 * Shows a stream tab as a single RecyclerView. Its adapter and service logger are built in
 * onCreate from the SettingTab stored in the fragment arguments. Those arguments must come from
 * createArguments, since onCreate reads the same key back. The view is created after onCreate, so
 * it can attach the adapter that already exists. Pause, resume and visibility changes are then
 * forwarded to that adapter.
 */
package jp.co.weltalin.android.yjtop.stream2.unsupported

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollLinearLayoutManager
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration

class UnsupportedFragment : Fragment(), ScreenProvider<ServiceScreen> {

    /**
     * Defaults to DefaultAdapterFactory; onCreate uses whatever factory is set at that point to
     * build both the logger and the adapter.
     */
    private var adapterFactory: AdapterFactory = DefaultAdapterFactory()

    private lateinit var unsupportedAdapter: UnsupportedAdapter
    private lateinit var serviceLogger: ServiceLogger2<ServiceScreen>

    override fun getScreen(): ServiceScreen {
        // serviceLogger is lateinit, so calling this before onCreate throws
        // UninitializedPropertyAccessException.
        return serviceLogger.screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast is not a safe cast: if the arguments or the key are missing, null is cast to a
        // non-null type and throws. The fragment therefore cannot start without createArguments.
        val settingTab = arguments?.getSerializable(EXTRA_SETTING_TAB) as StreamTabs.SettingTab
        serviceLogger = adapterFactory.createServiceLogger(settingTab.ultId)
        // Because the logger is bound before createAdapter runs, the adapter receives a logger
        // already bound to this fragment.
        serviceLogger.bind(this)

        unsupportedAdapter = adapterFactory.createAdapter(this, serviceLogger, settingTab)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return (inflater
                .inflate(R.layout.yahoo_stream_recycler_view, container, false) as RecyclerView)
                .apply {
                    id = R.id.stream_recycler_view
                    setItemAnimator(null)
                    setHasFixedSize(true)

                    layoutManager = CustomSmoothScrollLinearLayoutManager(context)
                    addItemDecoration(FeedItemDecoration(requireContext()))
                    adapter = unsupportedAdapter
                }
    }

    override fun onPause() {
        super.onPause()
        unsupportedAdapter.onParentPause()
    }

    override fun onResume() {
        super.onResume()
        unsupportedAdapter.onParentResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The adapter is notified only once the fragment is added; earlier hint changes only reach
        // the superclass.
        if (!isAdded) return
        unsupportedAdapter.onVisibleHintChanged()
    }

    companion object {

        private const val EXTRA_SETTING_TAB = "unsupported_fragment_setting_tab"

        @JvmStatic
        fun createArguments(settingTab: StreamTabs.SettingTab): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_SETTING_TAB, settingTab)
            return bundle
        }
    }
}
