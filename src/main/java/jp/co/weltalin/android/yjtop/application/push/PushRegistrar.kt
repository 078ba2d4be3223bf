package jp.co.weltalin.android.yjtop.application.push

import io.reactivex.Completable
import jp.co.weltalin.android.yjtop.domain.repository.PushRepository

/**
 * Registers the device for push delivery: its push token, browser cookie and app version go to the
 * registration server once; the same values again send nothing. A failed registration is not
 * recorded, so the next start tries again.
 */
class PushRegistrar(private val repository: PushRepository) {

    fun register(pushToken: String, bcookie: String, appVersion: String): Completable = Completable.defer {
        val registration = listOf(pushToken, bcookie, appVersion).joinToString("\t")
        if (registration == repository.getRegistration()) {
            Completable.complete()
        } else {
            repository.register(pushToken, bcookie, appVersion)
                .doOnComplete {
                    repository.saveRegistration(registration)
                    if (pushToken.isNotEmpty()) repository.saveToken(pushToken)
                }
                .onErrorComplete()
        }
    }
}
