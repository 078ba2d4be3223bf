package jp.co.weltalin.android.yjtop.application.home

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.flag.Flag

/** The device control flags of the API (`v1/flag`): emergency, promotions, tab update. */
class FlagService(private val domainRegistry: DomainRegistry = DomainRegistry.ensureInstance()) {
    fun getFlag(): Single<Flag> = domainRegistry.apiRepository.getFlag(domainRegistry.screenSizeService.isTablet)
}
