package jp.co.weltalin.android.yjtop.application.mail

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.NewArrivalsMailCount

/** The user's mail box on the app's API: how many mails came in, and when the last one came. */
class MailService(private val registry: DomainRegistry) {

    fun getNewArrivalsMailCount(): Single<NewArrivalsMailCount> = registry.apiRepository.getNewArrivalsMailCount()
}
