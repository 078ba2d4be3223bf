/*
 * Declares every object the tool strip's fragment gets from outside. These include its presenter,
 * adapters, view model, logger, login service, tool router, coroutine job and context, delay
 * handler, image loader, theme settings and animations. It also includes the two views looked up
 * in the fragment's binding.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.databinding.FragmentLifetoolBinding
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.home.LifetoolListener
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.lifetool.LifetoolScreen
import jp.co.weltalin.android.yjtop.toolaction.ToolRouter
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/** What the home's tool strip ([LifetoolFragment]) is built from ([DefaultLifetoolModule]). */
interface LifetoolModule {
    /**
     * The logger for the strip's screen, typed to LifetoolScreen.
     */
    fun createServiceLogger(): ServiceLogger2<LifetoolScreen>
    /**
     * Looked up from a Context, so the implementation decides which host receives the notice-list
     * click.
     */
    fun getHomeNoticeListClickedListener(context: Context): LifetoolFragment.HomeNoticeListClickedListener
    /**
     * The presenter gets the view, the fragment and two host listeners, and is returned only as
     * LifetoolContract.
     */
    fun createPresenter(
        view: LifetoolView,
        context: Context,
        fragment: Fragment,
        lifetoolListener: LifetoolListener,
        crossUseListener: CrossUseListener
    ): LifetoolContract
    fun createLifetoolAdapter(context: Context, lifetoolAdapterListener: LifetoolAdapter.LifetoolAdapterListener): LifetoolAdapter
    /**
     * The listener given here is the one the adapter uses to build links and report clicks.
     */
    fun createHomeNoticeAdapter(context: Context, listener: HomeNoticeAdapter.HomeNoticeAdapterListener): HomeNoticeAdapter
    /**
     * Built from the activity, so it can be shared beyond this fragment.
     */
    fun createHomeNoticesViewModel(activity: FragmentActivity): HomeNoticesViewModel
    fun getLoginService(): LoginService
    fun createToolRouterPresenter(fragment: Fragment): ToolRouter
    /**
     * With getCoroutineContext, gives the fragment what it needs to run its coroutines.
     */
    fun createJob(): Job
    /**
     * Supplies the waits between the strip's animation steps.
     */
    fun createDelayHandler(): DelayHandler
    fun getCoroutineContext(): CoroutineContext
    fun getPicassoModule(): PicassoModule
    /**
     * These two views are taken from the fragment's binding through the module rather than read
     * directly.
     */
    fun getLifetoolList(binding: FragmentLifetoolBinding): RecyclerView
    fun getPromoBalloonView(binding: FragmentLifetoolBinding): LifetoolCustomizePromoBalloonView
    /**
     * The kisekae settings the strip uses, for example to give the add button the theme's
     * background.
     */
    fun getThemeManager(): KisekaeSettings
    fun getAnimations(): Animations

    /** The strip's animations. */
    interface Animations {
        /** A tool added from a balloon: the strip scrolls to its end, the tool comes in, the strip scrolls to it. */
        fun addToolAnimation(): suspend (RecyclerView, LifetoolAdapter, Triple<Lifetool, Int?, List<Discovery.Horoscope>?>) -> Unit
    }
}
