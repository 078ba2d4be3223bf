package jp.co.weltalin.android.yjtop.home

import jp.co.weltalin.android.yjtop.common.TabStateStore
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.flag.FlagManager

/** What [ExtraContentsPresenter] is given besides its services: its flag manager, the modal store and the app type. */
interface HomeModule2 {
    fun createFlagManager(listener: FlagManager.FlagManagerListener): FlagManager
    fun getTabStateStore(): TabStateStore
    fun getAppType(): String
}

class DefaultHomeModule2 : HomeModule2 {
    override fun createFlagManager(listener: FlagManager.FlagManagerListener) = FlagManager(DomainRegistry.ensureInstance(), listener)

    override fun getTabStateStore() = TabStateStore()

    /** This app is the portal app, not the "miniy" variant. */
    override fun getAppType() = "yjtop"
}
