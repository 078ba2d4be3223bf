/*
 * Configures the shared stream screen for the sports category and adds a section whose content
 * depends on whether a separate sports app is installed. Fixed identifiers, the ad unit, the
 * trend-person query and the layout config reach QuriosityFragment through its overrides. The
 * install state is first computed in onAttach and re-checked in each onResume. Both
 * getSectionSource and onRetryClick read it. It stays null when the user preference hides the
 * sports app, so getSectionSource then returns null and onRetryClick does nothing.
 */
package jp.co.weltalin.android.yjtop.stream2.sports

import io.reactivex.Single
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.co.weltalin.android.yjtop.ads.AdParamsProvider
import jp.co.weltalin.android.yjtop.application.stream.TrendPersonService
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityFragment
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamAdapter
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamSource

@SuppressLint("VisibleForTests")
class SportsFragment : QuriosityFragment() {

    private val sportsListener = SportsLayoutConfig()

    /**
     * Null means the sports app is hidden by preference; otherwise it holds the install flag seen
     * at the last check. When that flag changes, the object is replaced rather than changed in
     * place.
     */
    private var appInstallState: StreamSource? = null

    override fun getCategory(): StreamCategory = StreamCategory.Sports
    override fun getScreenName(): String = "st_sprt"
    override fun getTabName(): String = StreamCategory.SPORTS
    override fun getLoadEventType(): LoadEvent.Type = LoadEvent.Type.STREAM_SPORTS
    override fun getSectionId(): String = "sports"
    override fun getSourceName(): String = AdParamsProvider(DomainRegistry.ensureInstance()).sportsAdUnitId()
    override fun getSectionSource(): StreamSource? = appInstallState
    /**
     * Asks a new service, bound to the domain registry, for PAGE_SIZE (8) trend persons of the
     * athlete kind.
     */
    override fun loadTrendPersonList(): Single<Response<TrendPersonList>> = TrendPersonService(DomainRegistry.ensureInstance()).getTrendPersons(PAGE_SIZE, "athlete")
    override fun getLayoutConfig(): StreamAdapter.LayoutConfig = sportsListener
    override fun getContentId() = "list-sprt"

    /**
     * Opens the sports app when the stored state says it is installed, and otherwise opens the
     * fallback URL in a browser. The browser branch is skipped while the context is null.
     */
    override fun onRetryClick() {
        appInstallState?.also {
            if (it.isInstalled()) {
                startActivity(sportsAppIntent)
            } else {
                context?.also { context ->
                    startActivity(BrowserIntents.createIntent(context, StreamSource.fallbackUrl()))
                }
            }
        }
    }

    private fun isSportsAppHidden(): Boolean = DomainRegistry.ensureInstance().preferenceRepositories.tabPreference().isSportsAppHidden()

    /**
     * The app counts as installed when the package manager resolves an activity for the
     * package-bound deep-link intent. A null context counts as not installed.
     */
    fun isSportsAppInstalled(context: Context?): Boolean {
        return context?.packageManager?.resolveActivity(sportsAppIntent, 0) != null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        appInstallState = when {
            isSportsAppHidden() -> null
            else -> StreamSource(isSportsAppInstalled(context))
        }
    }

    override fun onResume() {
        // The local copy lets the null check below smart-cast the adapter.
        val adapter = adapter
        appInstallState?.also { sourceState ->
            val isInstalled = isSportsAppInstalled(activity)
            // Rebuild the source and refresh when the sports app install state has changed
            if (adapter != null && sourceState.isInstalled() != isInstalled) {
                // The new source is stored and pushed to the adapter in one step, so
                // getSectionSource and the adapter agree. While the adapter is null nothing
                // changes, and the same difference is detected again on a later resume.
                adapter.updateSectionSource(StreamSource(isInstalled).also { appInstallState = it })
                setRefreshPending(true)
            }
        }

        // This runs after the check, so the pending-refresh flag is already set when the base
        // resume logic runs.
        super.onResume()
    }

    companion object {

        /**
         * The install check and the launch in onRetryClick share this intent, so both target the
         * same package and URI.
         */
        private val sportsAppIntent = Intent()
                .setPackage("jp.co.weltalin.android.sports.sportsnavi")
                .setData(Uri.parse("yj-sports-sportsnavi://"))

        const val PAGE_SIZE = 8
    }
}
