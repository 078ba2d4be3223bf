/*
 * Hosts the tool editing screen for the logged-in state: add and sort tabs in a ViewPager, an
 * embedded ToolPreviewFragment, and a save menu item. A lazily created view model drives the
 * screen through LiveData. Its contents state switches the stateful layout, its registration state
 * opens and updates the edit dialog, its header events show confirmation alerts, and its close
 * event finishes the activity. Alert results come back through onDialogResult, which logs the
 * pressed button and forwards the result to the view model. A lazily created presenter sends view
 * and click logs throughout, and its parent screen is set in onAttach.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import jp.co.weltalin.android.yjtop.toollist.ContentsState
import jp.co.weltalin.android.yjtop.toollist.ExtensionAdapterContract
import jp.co.weltalin.android.yjtop.toollist.ToolSettingLabels
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolSettingScreenModule
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.databinding.ToolSettingLoginBinding

/**
 * ツール編集（ログイン時）画面です。
 * 追加画面およびならべ替え画面を保持します。
 */
class ToolSettingLoginFragment : Fragment(R.layout.tool_setting_login), AbstractDialogFragment.DialogResultListener {

    /**
     * Read only on the first access to viewModel or presenter, so any replacement must happen
     * before that.
     */
    private var dependencies: ToolSettingDependencies = DefaultToolSettingDependencies()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only a host implementing ScreenProvider supplies a parent screen; otherwise the
        // presenter keeps none.
        if (context is ScreenProvider<*>) {
            presenter.setParentScreen(context.getScreen())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, the options-menu callbacks below are not called.
        setHasOptionsMenu(true)
    }

    /**
     * The callback is enabled from the start and bound to the view lifecycle, so system back goes
     * through onFinishClicked while the view exists, the same as the save item but without a click
     * log.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as? ComponentActivity)?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.onFinishClicked()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.tool_setting_menu_list, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // attach preview fragment
        if (savedInstanceState == null) {
            // After recreation the child fragment manager restores the preview itself, so adding
            // it again would create a second copy.
            childFragmentManager.beginTransaction()
                .add(R.id.tool_preview, ToolPreviewFragment.newInstance())
                .commit()
        }

        // setup: view-pager
        val pageTypeList = listOf(ToolSettingPageType.ADD, ToolSettingPageType.SORT)

        // layout
        val binding = ToolSettingLoginBinding.bind(view)

        // List order fixes the tab positions: ADD is 0 and SORT is 1.
        binding.viewPager.adapter = ToolSettingPagerAdapter(this, pageTypeList)

        binding.tabLayout.apply {
            // タブ選択時に、選択したタブに合わせたクリックログを送る
            this.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT_BOLD
                    // A tab without a ToolSettingPageType tag gets the bold style but sends no
                    // log.
                    when (tab?.tag as? ToolSettingPageType ?: return) {
                        ToolSettingPageType.ADD -> {
                            presenter.logClick(presenter.getModule().beaconEvents.tabAdd())
                        }
                        ToolSettingPageType.SORT -> {
                            presenter.logClick(presenter.getModule().beaconEvents.tabSort())
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT
                    // Leaving the sort tab tells the view model to drop unselected tools.
                    if (tab?.tag == ToolSettingPageType.SORT) {
                        viewModel.removeUnselectedTools()
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) = Unit
            })
        }

        // Runs for each page position. The tag set here is what the selection listener reads. The
        // text also goes into the custom view's android.R.id.text1 view, which TabLayout fills
        // with the tab text. A position outside the list gets only the custom view.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            pageTypeList.getOrNull(position)?.also {
                tab.tag = it
                tab.setText(it.getPageTitle(requireContext()))
            }
            tab.setCustomView(R.layout.view_sub_tab)
        }.attach()

        // setup: listener
        binding.errorView.setOnClickRecoverErrorButtonListener { viewModel.requestToolListContents() }

        // binding
        viewModel.contentsState.observe(viewLifecycleOwner) {
            renderLoadState(binding, it)
        }

        viewModel.registrationState.observe(viewLifecycleOwner) {
            handleEvent(it)
        }

        viewModel.dialogHeaderEvent.observe(viewLifecycleOwner) {
            renderUiState(it)
        }

        viewModel.closeEvent.observe(viewLifecycleOwner) {
            finishActivity()
        }

        // start
        viewModel.requestToolListContents()
    }

    override fun onResume() {
        super.onResume()

        // 表示ログを送る
        presenter.logView(presenter.getModule().itemLogEvents.finish())
        presenter.logView(presenter.getModule().itemLogEvents.tabAdd())
        presenter.logView(presenter.getModule().itemLogEvents.tabSort())
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The save item starts disabled and only becomes enabled once isEnabledFinishMenu emits true.
        val saveMenuItem = menu.findItem(R.id.menu_save)?.apply {
            this.isEnabled = false
        }

        // onPrepareOptionsMenu can run many times. Dropping earlier observers keeps only one
        // observer, holding the current menu item. Observing again delivers the latest value at
        // once, so the enabled state returns right away.
        viewModel.isEnabledFinishMenu.removeObservers(viewLifecycleOwner)
        viewModel.isEnabledFinishMenu.observe(viewLifecycleOwner) {
            setMenuItemEnabled(saveMenuItem, it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save logs a click and then takes the same finish path as the back press.
        return when (item.itemId) {
            R.id.menu_save -> {
                presenter.logClick(presenter.getModule().beaconEvents.finish())
                viewModel.onFinishClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        // Dismisses the edit dialog while this fragment is still attached, before its view is torn
        // down.
        closeEditDialog()

        super.onDestroyView()
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // Request codes 0 and 1 are the two alerts whose buttons renderUiState logs. Any other
        // code skips logging but is still forwarded. Positive results go to onDialogResult with
        // the code, and negative ones always go to onCloseRequested.
        when (resultCode) {
            DialogInterface.BUTTON_POSITIVE -> {
                when (requestCode) {
                    0 -> {
                        presenter.logClick(presenter.getModule().beaconEvents.mdl1Save())
                    }
                    1 -> {
                        presenter.logClick(presenter.getModule().beaconEvents.mdl2Cont())
                    }
                }
                viewModel.onDialogResult(requestCode)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                when (requestCode) {
                    0 -> {
                        presenter.logClick(presenter.getModule().beaconEvents.mdl1Close())
                    }
                    1 -> {
                        presenter.logClick(presenter.getModule().beaconEvents.mdl2Cancel())
                    }
                }
                viewModel.onCloseRequested()
            }
        }
    }

    /**
     * The alert is cancelable, and a cancel changes nothing on this screen.
     */
    override fun onDialogCancel(requestCode: Int, params: Bundle?) = Unit

    private fun setMenuItemEnabled(menuItem: MenuItem?, enabled: Boolean) {
        menuItem?.isEnabled = enabled
    }

    /**
     * Loaded carries data, but only its state matters here.
     */
    private fun renderLoadState(binding: ToolSettingLoginBinding, state: ContentsState) {
        when (state) {
            ContentsState.Loading -> {
                binding.statefulLayout.setState(StatefulFrameLayout.State.PROGRESS)
            }
            is ContentsState.Loaded -> {
                binding.statefulLayout.setState(StatefulFrameLayout.State.SUCCESS)
            }
            ContentsState.Failed -> {
                binding.statefulLayout.setState(StatefulFrameLayout.State.FAILURE)
            }
        }
    }

    private fun renderUiState(state: ToolSettingLabels) {
        // Logs views of both buttons of the alert about to be shown. Other codes show the alert
        // with no view logs.
        when (state.requestCode) {
            0 -> {
                presenter.logView(presenter.getModule().itemLogEvents.mdl1Save())
                presenter.logView(presenter.getModule().itemLogEvents.mdl1Close())
            }
            1 -> {
                presenter.logView(presenter.getModule().itemLogEvents.mdl2Cont())
                presenter.logView(presenter.getModule().itemLogEvents.mdl2Cancel())
            }
        }

        // The request code carried here uses the same values, 0 and 1, that onDialogResult
        // switches on.
        AlertDialogBuilder(this)
            .title(state.title)
            .message(state.message)
            .positiveButton(state.positiveButton)
            .negativeButton(state.negativeButton)
            .requestCode(state.requestCode)
            .cancelable(true)
            .show(AlertDialogFragment::class.java)
    }

    private fun handleEvent(event: ExtensionAdapterContract) {
        // Saving opens the edit dialog. Succeeded and Failed both log the before and after service
        // ids, then switch that dialog to its success or content state.
        when (event) {
            ExtensionAdapterContract.Saving -> {
                openEditDialog()
            }
            is ExtensionAdapterContract.Succeeded -> {
                handleLoginSucceeded(event.beforeServiceIds, event.afterServiceIds)
            }
            is ExtensionAdapterContract.Failed -> {
                handleLoginFailed(event.beforeServiceIds, event.afterServiceIds)
            }
        }
    }

    private fun openEditDialog() {
        // parentFragmentManager throws when the fragment is not attached, so the dialog is skipped
        // then.
        if (isAdded) {
            ToolEditDialogFragment.showIfAbsent(parentFragmentManager)
        }
    }

    private fun handleLoginSucceeded(beforeServiceIds: List<String>, afterServiceIds: List<String>) {
        logEvent(true, beforeServiceIds, afterServiceIds)
        // If no dialog is found, the result is still logged.
        findEditDialog()?.showSuccess()
    }

    private fun handleLoginFailed(beforeServiceIds: List<String>, afterServiceIds: List<String>) {
        logEvent(false, beforeServiceIds, afterServiceIds)
        findEditDialog()?.showContent()
    }

    private fun closeEditDialog() {
        if (isAdded) {
            ToolEditDialogFragment.dismissIfShown(parentFragmentManager)
        }
    }

    private fun finishActivity() {
        activity?.finish()
    }

    private fun logEvent(isDone: Boolean, beforeServiceIds: List<String>, afterServiceIds: List<String>) {
        // isDone is true only from handleLoginSucceeded.
        val module = ToolSettingScreenModule.EventLogs.resultLog(isDone, beforeServiceIds, afterServiceIds)
        ServiceLogger2.log(module)
    }

    private fun findEditDialog(): ToolEditDialogFragment? {
        return if (isAdded) {
            // Found by this fixed tag. A fragment of another type under the tag gives null.
            parentFragmentManager.findFragmentByTag("ToolEditDialogFragment") as? ToolEditDialogFragment
        } else {
            null
        }
    }

    /**
     * requireActivity throws before attach, so the first use must come after onAttach.
     */
    private val viewModel by lazy { dependencies.createViewModel(requireActivity()) }

    /**
     * First created in onAttach, where the parent screen is set.
     */
    private val presenter by lazy { dependencies.createServiceLogger() }

    companion object ToolSettingLoginFragmentFactory {
        fun newInstance(): ToolSettingLoginFragment = ToolSettingLoginFragment()
    }
}
