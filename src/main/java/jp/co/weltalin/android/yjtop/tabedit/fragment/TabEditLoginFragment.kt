/*
 * Shows a four-column grid of editable stream tabs and sends loading, saving and dialog decisions
 * to a presenter built in onAttach from the fragment arguments. The presenter reports back through
 * the view methods: showLoading, showTabs and showError switch the root layout's state, and the
 * dialog methods drive a TabEditDialogFragment found by tag. The finish menu item is enabled only
 * while the presenter allows it and the local enableFinish flag is still set. Adapter events come
 * in through AdapterEventHandler, which updates the count label or passes edit requests on.
 */
package jp.co.weltalin.android.yjtop.tabedit.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import jp.co.weltalin.android.yjtop.databinding.TabEditLoginBinding
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit.TabEditScreenModule
import jp.co.weltalin.android.yjtop.tabedit.adapter.TabEditAdapter
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class TabEditLoginFragment : Fragment(), TabEditLoginView, AbstractDialogFragment.DialogResultListener {

    /**
     * Builds both the presenter and the adapter, so the two are made by the same module.
     */
    private var adapterFactory: TabEditLoginModule = DefaultTabEditLoginModule()
    private lateinit var presenter: TabEditLoginPresenter
    private lateinit var binding: TabEditLoginBinding
    private lateinit var listener: TabEditAdapter.Listener
    /**
     * Cleared once a finish or dialog result starts a save, so later taps are ignored. No shown
     * code sets it back to true, and retainInstance keeps the field across configuration changes.
     */
    private var enableFinish = true

    // View
    private lateinit var rootView: StatefulFrameLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: TabEditAdapter

    companion object {

        private const val ARGS_FROM: String = "ARGS_FROM"
        private const val ARGS_GUIDE_TAB_ID = "ARGS_GUIDE_TAB_ID"

        // Factgory method
        fun createInstance(
            from: TabEditScreenModule.From?,
            guideTabId: String?
        ): Fragment {
            val fragment = TabEditLoginFragment()
            // Either value may be null, and onAttach reads both back the same way.
            fragment.arguments = Bundle().apply {
                putSerializable(ARGS_FROM, from)
                putString(ARGS_GUIDE_TAB_ID, guideTabId)
            }

            return fragment
        }
    }

    init {
        // Set in init so the menu callbacks run for this fragment from its first attach.
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val arguments = arguments
        val from = arguments?.getSerializable(ARGS_FROM) as? TabEditScreenModule.From
        val guideTabId = arguments?.getString(ARGS_GUIDE_TAB_ID)
        // The presenter is rebuilt on every attach, so a retained instance gets a new presenter
        // when it is attached to a new host.
        presenter = adapterFactory.createPresenter(this, from, guideTabId)

        // The screen provider is passed on only when the host context implements ScreenProvider;
        // otherwise the presenter never receives one.
        if (context is ScreenProvider<*>) presenter.setScreenProvider(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With retainInstance, onCreate does not run again after a configuration change, so this
        // listener keeps the same handler.
        retainInstance = true
        listener = AdapterEventHandler()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onViewCreated, so the adapter, recyclerView and rootView already exist when
        // the presenter calls showLoading or showTabs.
        presenter.loadTabs()
    }

    override fun onResume() {
        super.onResume()

        presenter.resume(
            arguments?.getString(ARGS_GUIDE_TAB_ID)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TabEditLoginBinding.inflate(inflater, container, false)
        rootView = binding.root
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the presenter whenever the view goes away, even though the instance itself is
        // retained.
        presenter.stop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.tab_edit_common_menu, menu)

        (activity as? MenuRefreshListener)?.refreshMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Returns null when the inflated menu has no such item, and the safe call then skips it.
        val finishMenu = menu.findItem(R.id.toast_add)

        // The enabled state follows isFinishEnabled(). refreshOptionsMenu() re-runs this
        // check.
        finishMenu?.isEnabled = isFinishEnabled()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.toast_add -> {
                // The item can still look enabled before the menu is refreshed, so this check
                // repeats the rule and consumes the tap without acting. enableFinish is cleared
                // before the save so a second tap is blocked.
                if (!isFinishEnabled()) return true
                enableFinish = false
                presenter.onFinishSelected(arguments?.getString(ARGS_GUIDE_TAB_ID))
                presenter.saveTabs(adapter.getEditedTabs())
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * For example, if canFinish() is true but a save has already started (enableFinish false), the
     * result is false.
     */
    fun isFinishEnabled(): Boolean = presenter.canFinish() && enableFinish

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        adapter.saveInstanceState(outState)
        // Saves the presenter's canFinish(), not enableFinish. onViewCreated hands it back through
        // restoreFinishEnabled, which receives null when there is no saved state.
        outState.putBoolean(
            "TabEditLoginFragment_IsEnableFinish",
            presenter.canFinish()
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup Adapter state
        adapter = adapterFactory.createAdapter(listener).apply {
            restoreInstanceState(savedInstanceState)
        }

        presenter.restoreFinishEnabled(
            savedInstanceState?.getBoolean(
                "TabEditLoginFragment_IsEnableFinish"
            )
        )

        // Setup RecyclerView
        recyclerView = view.findViewById<RecyclerView>(R.id.list_tab_edit_recycler_view).apply {
            setHasFixedSize(true)
            // Each row has four columns. The presenter-backed lookup decides how many of them each
            // item spans.
            layoutManager = GridLayoutManager(this@TabEditLoginFragment.context, 4).apply {
                spanSizeLookup = TabEditSpanSizeLookup(presenter)
            }
            adapter = this@TabEditLoginFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The adapter decides, from the new scroll state, when scrolling must be
                    // halted.
                    if (this@TabEditLoginFragment.adapter.shouldStopScroll(newState)) recyclerView.stopScroll()
                }
            })
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // Returning false lets the RecyclerView keep handling the touch after the adapter is
            // notified.
            setOnTouchListener { view, motionEvent ->
                this@TabEditLoginFragment.adapter.onRecyclerViewTouched()
                false
            }
        }

        // Setup ErrorView
        (rootView.failureView as ErrorView).setOnClickRecoverErrorButtonListener {
            // The retry button on the failure view repeats the first load.
            presenter.loadTabs()
        }
    }

    override fun showLoading() {
        rootView.setState(StatefulFrameLayout.State.PROGRESS)
    }

    override fun showTabs(tabs: StreamTabs, guideTabId: String?) {
        adapter.setTabs(tabs, guideTabId)
        adapter.notifyDataSetChanged()

        rootView.setState(StatefulFrameLayout.State.SUCCESS)

        // 遷移元からのガイドで実行する場合は、ガイドするタブの位置に自動スクロールする
        if (guideTabId != null) {
            // findPosition may return null, and then no scroll happens. post waits until the
            // layout from notifyDataSetChanged has been queued, so the scroll target exists.
            adapter.findPosition(guideTabId)
                ?.toInt()
                ?.also {
                    recyclerView.post {
                        recyclerView.smoothScrollToPosition(it)
                    }
                }
        }
    }

    override fun showError(type: ErrorView.Type) {
        rootView.setState(StatefulFrameLayout.State.FAILURE)
        (rootView.failureView as ErrorView).setCommonComponents(type)
    }

    override fun showTabEditDialog() {
        fragmentManager?.let {
            // Does nothing when the fragment has no fragmentManager, for example when it is
            // detached.
            TabEditDialogFragment.showIfAbsent(it)
        }
    }

    override fun showLoadedDialog() {
        // Both update methods look the dialog up by its tag; if it is missing or of another type,
        // the call is skipped.
        fragmentManager
            ?.findFragmentByTag("TabEditDialogFragment")
            ?.let { it as? TabEditDialogFragment }
            ?.showLoadedState()
    }

    override fun refreshOptionsMenu() {
        activity?.invalidateOptionsMenu()
    }

    override fun showSuccessDialog() {
        fragmentManager
            ?.findFragmentByTag("TabEditDialogFragment")
            ?.let { it as? TabEditDialogFragment }
            ?.showSuccessAndScheduleClose()
    }

    override fun dismissTabEditDialog() {
        fragmentManager?.let {
            TabEditDialogFragment.dismissIfShown(it)
        }
    }

    fun setCountText(count: Int) {
        // binding is set in onCreateView, so this must not be called before the view exists.
        binding.countText.text = count.toString()
    }

    fun showErrorDialog() {
        // Show error fragment
        AlertDialogBuilder(this)
            .title(R.string.tab_edit_login_error_title)
            .message(R.string.tab_edit_login_error_message)
            .cancelable(true)
            .positiveButton(R.string.tab_edit_login_error_recovery)
            .negativeButton(R.string.tab_edit_login_error_cancel)
            .show(AlertDialogFragment::class.java)
    }

    /**
     * Cancelling leaves enableFinish unchanged, so the finish item stays usable.
     */
    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // The requestCode is ignored. Any result blocks further finishes: OK saves the tabs just
        // as the menu item does, and any other code leaves the screen through the back action.
        enableFinish = false
        if (resultCode == Activity.RESULT_OK) {
            presenter.onFinishSelected(arguments?.getString(ARGS_GUIDE_TAB_ID))
            presenter.saveTabs(adapter.getEditedTabs())
        } else {
            activity?.onBackPressed()
        }
    }

    interface MenuRefreshListener {
        fun refreshMenu()
    }

    /**
     * An inner class so it can reach the fragment's binding and presenter directly.
     */
    inner class AdapterEventHandler : TabEditAdapter.Listener {
        override fun onNumberSelected(count: Int) {
            setCountText(count = count)
        }

        override fun onEditRequested() {
            presenter.onEditRequested()
        }
    }
}
