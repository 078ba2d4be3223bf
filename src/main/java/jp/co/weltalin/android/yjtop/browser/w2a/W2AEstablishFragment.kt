/*
 * Builds its view model on first use from the domain registry's preferences, a repository over a
 * fresh data source, and a service logger whose parent is the hosting activity's screen, then
 * renders it with Compose. The balloon is fetched only when the fragment is first created. Events
 * from the view model are collected for as long as the fragment's view lives and are handed to the
 * parent fragment when that parent is a BrowserView; otherwise they are dropped.
 */
package jp.co.weltalin.android.yjtop.browser.w2a

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.browser.BrowserView
import jp.co.weltalin.android.yjtop.browser.w2a.compose.W2ABalloonScreen
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.browser.w2a.GetW2APromoBalloonUseCase
import jp.co.weltalin.android.yjtop.domain.repository.w2a.W2AEstablishDataSource
import jp.co.weltalin.android.yjtop.domain.repository.w2a.W2AEstablishRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.ServiceLogs
import kotlinx.coroutines.launch

/**
 * The web-to-app promotion under the browser page: the balloon the cross-use offer serves
 * ([W2AEstablishViewModel]); its tap opens a stream tab of home or the page in the browser.
 */
class W2AEstablishFragment : Fragment() {

    companion object {
        fun newInstance() = W2AEstablishFragment()
    }

    /**
     * The view model is built lazily, on its first read, when the fragment is already attached and
     * the activity can parent the logger. ViewModelProvider keyed on this fragment calls the
     * factory only when no W2AEstablishViewModel exists yet, so a recreated fragment gets the
     * existing instance.
     */
    private val viewModel by lazy {
        val preferences = DomainRegistry.getInstance().preferenceRepositories
        val useCase = GetW2APromoBalloonUseCase(
            W2AEstablishRepository(W2AEstablishDataSource()), preferences.browser(), preferences.debug()
        )
        val serviceLogger = ServiceLogger(ServiceLogs())
        // When the activity is not a ScreenProvider, the parent screen is set to null.
        serviceLogger.setParentScreen((activity as? ScreenProvider<*>)?.getScreen())
        ViewModelProvider(
            this, W2AEstablishViewModel.createFactory(useCase, preferences.browser(), serviceLogger, StreamTabsService())
        )[W2AEstablishViewModel::class.java]
    }

    /**
     * Reading viewModel inside setContent is what first creates it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply { setContent { W2ABalloonScreen(viewModel) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null savedInstanceState means the fragment was newly created, so the balloon is
        // requested once there and not again when the fragment is restored.
        if (savedInstanceState == null) viewModel.refresh()
        // The collection is tied to the view's lifecycle scope: it is cancelled when the view is
        // destroyed and started again for the next view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { event ->
                val page = parentFragment as? BrowserView ?: return@collect
                // The when covers both subclasses of the sealed event.
                when (event) {
                    is W2AEstablishEvent.OpenCategory -> page.onStreamCategorySelected(event.category)
                    is W2AEstablishEvent.OpenUrl -> page.openUrl(event.url)
                }
            }
        }
    }
}
