/*
 * Builds the Koin module that wires the shared data layer. Local data sources are backed by
 * storage picked through StorageSettings qualifiers, remote data sources call the API, and
 * repositories combine them with the platform login repository taken from AppConfig. Each single
 * registers a Default implementation under an interface through bind, so consumers ask for the
 * interface type. Unqualified get() calls resolve by the constructor parameter's declared type, so
 * each such type must be registered in the same Koin container. Otherwise lookup fails when the
 * dependent single is first created.
 */
package jp.co.weltalin.shared.data.di

import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.shared.data.assisttab.AssistTabRemoteDataSource
import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.assisttab.DefaultAssistTabRemoteDataSource
import jp.co.weltalin.shared.data.assisttab.DefaultAssistTabRepository
import jp.co.weltalin.shared.data.assisttab.DefaultMyScheduleLocalDataSource
import jp.co.weltalin.shared.data.assisttab.MyScheduleLocalDataSource
import jp.co.weltalin.shared.data.badge.BadgeRepository
import jp.co.weltalin.shared.data.badge.DefaultBadgeRemoteDataSource
import jp.co.weltalin.shared.data.badge.DefaultBadgeRepository
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsLocalDataSource
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import jp.co.weltalin.shared.data.debugsettings.DefaultDebugSettingsLocalDataSource
import jp.co.weltalin.shared.data.debugsettings.DefaultDebugSettingsRepository
import jp.co.weltalin.shared.data.deliverylinkedstatus.DefaultDeliveryLinkedStatusLocalDataSource
import jp.co.weltalin.shared.data.deliverylinkedstatus.DefaultDeliveryLinkedStatusRemoteDataSource
import jp.co.weltalin.shared.data.deliverylinkedstatus.DefaultDeliveryLinkedStatusRepository
import jp.co.weltalin.shared.data.deliverylinkedstatus.DeliveryLinkedStatusDataSource
import jp.co.weltalin.shared.data.deliverylinkedstatus.DeliveryLinkedStatusRemoteDataSource
import jp.co.weltalin.shared.data.deliverylinkedstatus.DeliveryLinkedStatusRepository
import jp.co.weltalin.shared.data.homenotice.DefaultHomeNoticeLocalDataSource
import jp.co.weltalin.shared.data.homenotice.DefaultHomeNoticeRemoteDataSource
import jp.co.weltalin.shared.data.homenotice.DefaultHomeNoticeRepository
import jp.co.weltalin.shared.data.homenotice.HomeNoticeLocalDataSource
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRemoteDataSource
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRepository
import jp.co.weltalin.shared.data.quickinfo.DefaultQuickInfoLocalDataSource
import jp.co.weltalin.shared.data.quickinfo.DefaultQuickInfoRemoteDataSource
import jp.co.weltalin.shared.data.quickinfo.DefaultQuickInfoRepository
import jp.co.weltalin.shared.data.quickinfo.QuickInfoLocalDataSource
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRemoteDataSource
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import jp.co.weltalin.shared.data.trainscheduletimer.DefaultMyTrainScheduleRemoteDataSource
import jp.co.weltalin.shared.data.trainscheduletimer.DefaultMyTrainScheduleTimerRepository
import jp.co.weltalin.shared.data.trainscheduletimer.DefaultTrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.DefaultTransitRegistrationLocalDataSource
import jp.co.weltalin.shared.data.trainscheduletimer.DefaultTransitRemoteDataSource
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRemoteDataSource
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.TrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.TransitRegistrationLocalDataSource
import jp.co.weltalin.shared.data.trainscheduletimer.TransitRemoteDataSource
import jp.co.weltalin.shared.datastore.StorageSettings
import jp.co.weltalin.shared.data.assisttab.DefaultMySchedulePromotionLocalDataSource
import jp.co.weltalin.shared.data.assisttab.MySchedulePromotionLocalDataSource
import jp.co.weltalin.shared.di.getNetworkDispatcherQualifier

import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Each single is built lazily on first lookup and then reused for the life of the Koin container.
 * So declaration order here does not matter, and appConfig.platformLoginRepository and appConfig.isDebug are read
 * when that instance is first created.
 */
fun dataModule(appConfig: AppConfig) = module {
    // Transit registration
    single {
        // Arguments are positional, so their order must match the constructor: first the
        // dispatcher under the network-dispatcher qualifier, then the storage bound to the
        // TRANSIT_REGISTRATION qualifier.
        DefaultTransitRegistrationLocalDataSource(
            get(qualifier = getNetworkDispatcherQualifier()),
            get(qualifier = StorageSettings.TRANSIT_REGISTRATION.qualifier)
        )
    } bind TransitRegistrationLocalDataSource::class
    // My schedule
    single {
        // Follows the same dispatcher-then-storage pattern, using the MY_SCHEDULE storage. Because
        // of the bind, any request for MyScheduleLocalDataSource gets this one shared instance.
        DefaultMyScheduleLocalDataSource(
            get(qualifier = getNetworkDispatcherQualifier()),
            get(qualifier = StorageSettings.MY_SCHEDULE.qualifier)
        )
    } bind MyScheduleLocalDataSource::class
    // My Schedule Promotion
    single {
        // get() resolves the type that the named parameter declares. If that type is
        // MyScheduleLocalDataSource, this receives the same singleton registered just above and
        // does not create a separate copy.
        DefaultMySchedulePromotionLocalDataSource(
            myScheduleLocalDataSource = get()
        )
    } bind MySchedulePromotionLocalDataSource::class
    // QuickInfo local data source.
    single {
        // Uses the storage bound to the QUICK_INFO qualifier. The trailing comma after the last
        // argument is allowed in Kotlin and changes nothing.
        DefaultQuickInfoLocalDataSource(
            get(qualifier = getNetworkDispatcherQualifier()),
            get(qualifier = StorageSettings.QUICK_INFO.qualifier),
        )
    } bind QuickInfoLocalDataSource::class
    // Home notice
    single {
        // Takes the network dispatcher plus two unqualified dependencies, each looked up by its
        // parameter type.
        DefaultHomeNoticeRemoteDataSource(
            get(qualifier = getNetworkDispatcherQualifier()),
            get(),
            get()
        )
    } bind HomeNoticeRemoteDataSource::class
    // Home notice repository.
    single {
        // Two dependencies come from the container by type. platformLoginRepository is not looked
        // up in Koin; it is taken from the appConfig passed to dataModule when this single is
        // first built.
        DefaultHomeNoticeRepository(
            get(),
            get(),
            appConfig.platformLoginRepository
        )
    } bind HomeNoticeRepository::class
    // Badge
    single {
        // The badge remote data source is built inline instead of being registered. It cannot be
        // injected anywhere else, and its only instance lives inside this repository singleton.
        DefaultBadgeRepository(
            DefaultBadgeRemoteDataSource(
                get(qualifier = getNetworkDispatcherQualifier()),
                get(),
                get()
            ),
            appConfig.platformLoginRepository
        )
    } bind BadgeRepository::class
    // Assist tab
    single {
        // Named arguments make the mapping explicit, so these three can be listed in any order
        // without changing which value goes where.
        DefaultAssistTabRemoteDataSource(
            ioDispatcher = get(qualifier = getNetworkDispatcherQualifier()),
            api = get(),
            authApi = get()
        )
    } bind AssistTabRemoteDataSource::class
    // Assist tab repository.
    single {
        // The explicit type argument forces the lookup to the DebugSettingsRepository binding
        // registered further down. appConfig.isDebug is passed as a plain value, fixed at the
        // moment this instance is created.
        DefaultAssistTabRepository(
            get(),
            get(),
            get(),
            appConfig.platformLoginRepository,
            get<DebugSettingsRepository>(),
            get(),
            appConfig.isDebug
        )
    } bind AssistTabRepository::class

    // QuickInfo
    single {
        // Same shape as the assist tab remote: the network dispatcher, then api and authApi
        // resolved by type.
        DefaultQuickInfoRemoteDataSource(
            ioDispatcher = get(qualifier = getNetworkDispatcherQualifier()),
            api = get(),
            authApi = get()
        )
    } bind QuickInfoRemoteDataSource::class
    // QuickInfo repository.
    single {
        // Four dependencies are resolved by type, and the login repository comes last, straight
        // from appConfig.
        DefaultQuickInfoRepository(
            get(),
            get(),
            get(),
            get(),
            appConfig.platformLoginRepository
        )
    } bind QuickInfoRepository::class

    // My Train Schedule
    single { DefaultMyTrainScheduleRemoteDataSource(get(qualifier = getNetworkDispatcherQualifier()), get()) } bind MyTrainScheduleRemoteDataSource::class
    // Registered under MyTrainScheduleRepository, so consumers must request that interface rather
    // than the timer implementation class.
    single {
        DefaultMyTrainScheduleTimerRepository(
            get(),
            get(),
            get(),
            appConfig.platformLoginRepository
        )
    } bind MyTrainScheduleRepository::class

    // Train Schedule
    single {
        // Unlike the other remote sources here, this one takes only the dispatcher and api, with
        // no authApi.
        DefaultTransitRemoteDataSource(
            ioDispatcher = get(qualifier = getNetworkDispatcherQualifier()),
            api = get()
        )
    } bind TransitRemoteDataSource::class

    // Both constructor arguments are resolved by type from bindings in this container.
    single { DefaultTrainScheduleRepository(get(), get()) } bind TrainScheduleRepository::class

    // Home notice
    single {
        // Uses the storage bound to the HOME_NOTICE qualifier. This is the local counterpart to
        // the home notice remote data source.
        DefaultHomeNoticeLocalDataSource(
            get(qualifier = getNetworkDispatcherQualifier()),
            get(qualifier = StorageSettings.HOME_NOTICE.qualifier)
        )
    } bind HomeNoticeLocalDataSource::class
    // Debug setting
    single {
        // Uses the storage bound to the DEBUG_SETTING qualifier.
        DefaultDebugSettingsLocalDataSource(
            get(qualifier = getNetworkDispatcherQualifier()),
            get(qualifier = StorageSettings.DEBUG_SETTING.qualifier)
        )
    } bind DebugSettingsLocalDataSource::class
    // Its single dependency is looked up by type. This binding is the one the assist tab
    // repository requests explicitly.
    single { DefaultDebugSettingsRepository(get()) } bind DebugSettingsRepository::class
    // Delivery linked status
    single {
        // Bound as DeliveryLinkedStatusDataSource, so consumers must request that exact interface
        // name to get this local implementation.
        DefaultDeliveryLinkedStatusLocalDataSource(
            get(qualifier = getNetworkDispatcherQualifier()),
            get(qualifier = StorageSettings.DELIVERY_LINKED_STATUS.qualifier)
        )
    } bind DeliveryLinkedStatusDataSource::class
    // Delivery linked status remote data source.
    single {
        // Takes the network dispatcher plus one by-type dependency.
        DefaultDeliveryLinkedStatusRemoteDataSource(get(qualifier = getNetworkDispatcherQualifier()), get())
    } bind DeliveryLinkedStatusRemoteDataSource::class
    // Delivery linked status repository.
    single {
        // All six arguments are positional. appConfig.platformLoginRepository sits third and
        // appConfig.isDebug last, so inserting a constructor parameter means reordering these
        // get() calls to match.
        DefaultDeliveryLinkedStatusRepository(get(), get(), appConfig.platformLoginRepository, get(), get(), appConfig.isDebug)
    } bind DeliveryLinkedStatusRepository::class
}
