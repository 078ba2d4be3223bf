/*
 * Supplies a skeleton tab's page with its host listener, event bus, logger, service and adapter.
 * Every member is open, so a subclass can substitute any one of them.
 */
package jp.co.weltalin.android.yjtop.stream2.skeleton

import android.content.Context
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.application.stream.SkeletonService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.util.PackageInfoManager
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import org.greenrobot.eventbus.EventBus

/** Makes what a skeleton tab's page ([SkeletonFragment]) works with; Home (the context) hands it its second-level links. */
open class SkeletonFragmentModule {
    /**
     * Null when the context does not implement StreamFragmentListener, so the page must cope with
     * having no host.
     */
    open fun createFollowFeedHost(context: Context): StreamFragmentListener? = context as? StreamFragmentListener

    open fun getEventBus(): EventBus = EventBus.getDefault()

    /**
     * Returns a new logger on each call, for a screen named by the tab id.
     */
    open fun createServiceLogger(tabId: String): ServiceLogger2<ServiceScreen> = ServiceLoggerImpl(ServiceScreen(tabId))

    /**
     * Builds a SkeletonService from the registry's current instance and a package info manager for
     * the given context.
     */
    open fun createPresenter(context: Context): SkeletonService =
        SkeletonService(DomainRegistry.getInstance(), PackageInfoManager(context))

    /**
     * Internal, so it can be overridden only within its module. It passes every argument straight
     * to the adapter's constructor.
     */
    internal open fun createAdapter(
        fragment: Fragment,
        listener: SkeletonAdapter.TopLinkClickListener,
        serviceLogger: ServiceLogger2<ServiceScreen>,
        enableDarkTheme: Boolean,
        streamCategory: StreamCategory
    ): SkeletonAdapter = SkeletonAdapter(fragment, listener, serviceLogger, enableDarkTheme, streamCategory)
}
