package jp.co.weltalin.android.yjtop.tabedit.fragment

import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen
import jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit.TabEditScreenModule
import jp.co.weltalin.android.yjtop.tabedit.adapter.TabEditAdapter
import java.io.IOException

/** What the tab editor of a logged-in user shows ([TabEditLoginFragment]). */
interface TabEditLoginView {
    fun showLoading()
    fun showTabs(tabs: StreamTabs, guideTabId: String?)
    fun showError(type: ErrorView.Type)
    fun showTabEditDialog()
    fun showLoadedDialog()
    fun refreshOptionsMenu()
    fun showSuccessDialog()
    fun dismissTabEditDialog()
}

/** Makes the editor's presenter and tab grid; tests hand in their own. */
interface TabEditLoginModule {
    fun createPresenter(view: TabEditLoginView, from: TabEditScreenModule.From?, guideTabId: String?): TabEditLoginPresenter
    fun createAdapter(listener: TabEditAdapter.Listener): TabEditAdapter
}

class DefaultTabEditLoginModule : TabEditLoginModule {
    override fun createPresenter(view: TabEditLoginView, from: TabEditScreenModule.From?, guideTabId: String?) =
        TabEditLoginPresenter(view, from, guideTabId, StreamTabsService(), DomainRegistry.getInstance().screenSizeService)

    override fun createAdapter(listener: TabEditAdapter.Listener) = TabEditAdapter(listener)
}

/**
 * Loads the user's stream tabs, keeps whether there are edits to save (the finish menu), and saves
 * the edited order through [StreamTabsService]: the saving dialog shows while the server is asked,
 * then its success (which closes the editor); a failed save closes the dialog and keeps the edits.
 * The edit result (tabs before and after, where the editor was opened from) is logged either way.
 */
class TabEditLoginPresenter(
    private val view: TabEditLoginView,
    private val from: TabEditScreenModule.From?,
    private val guideTabId: String?,
    private val streamTabsService: StreamTabsService,
    private val screenSizeService: ScreenSizeService
) {
    private val module = TabEditScreenModule()
    private val disposables = CompositeDisposable()
    private var finishEnabled = false
    /** The tabs shown before editing, in order. */
    private var tabIdsBefore: List<String> = emptyList()

    fun setScreenProvider(provider: ScreenProvider<*>) {
        (provider.getScreen() as? Screen)?.let { module.attach(it) }
    }

    fun loadTabs() {
        view.showLoading()
        disposables.add(streamTabsService.fetchTabs()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({ tabs ->
                tabIdsBefore = TabEditAdapter.shownTabIds(tabs)
                view.showTabs(tabs, guideTabId)
            }, { error ->
                // No answer at all can be retried; a refused or unreadable one cannot.
                val network = error is IOException && error !is RemoteApi.HttpException
                view.showError(if (network) ErrorView.Type.NETWORK_ERROR else ErrorView.Type.OTHER)
            }))
    }

    /** The finish button is shown: its view log carries the guided tab. */
    fun resume(guideTabId: String?) {
        ServiceLogger2.logView(module.beaconLogs.sendFinish(guideTabId))
    }

    fun stop() {
        disposables.clear()
    }

    /** Whether there are edits to save. */
    fun canFinish(): Boolean = finishEnabled

    fun restoreFinishEnabled(enabled: Boolean?) {
        enabled?.let { finishEnabled = it }
    }

    fun onEditRequested() {
        if (finishEnabled) return
        finishEnabled = true
        view.refreshOptionsMenu()
    }

    fun onFinishSelected(guideTabId: String?) {
        ServiceLogger2.logClick(module.viewLogs.viewGuideTab(guideTabId))
    }

    /** Saves [tabIds] (the shown tabs, in order). */
    fun saveTabs(tabIds: List<String>) {
        view.showTabEditDialog()
        disposables.add(streamTabsService.saveTabOrder(tabIds)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({
                ServiceLogger2.send(TabEditScreenModule.TabEditEventLogs.editResult(true, tabIds, tabIdsBefore, from))
                finishEnabled = false
                view.showLoadedDialog()
                view.showSuccessDialog()
            }, {
                ServiceLogger2.send(TabEditScreenModule.TabEditEventLogs.editResult(false, tabIds, tabIdsBefore, from))
                view.dismissTabEditDialog()
            }))
    }

    /** The columns a tab takes of the grid's four: four tabs a row on a tablet, two on a phone. */
    fun getSpanSize(): Int = if (screenSizeService.isTablet) 1 else 2
}
