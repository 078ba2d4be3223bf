/*
 * Single shared holder that broadcasts the latest tab appeal info. postValue wraps each info,
 * including null, in Value and pushes it into a BehaviorSubject, so anyone subscribing to
 * storedValue first receives the most recent post.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class TabAppealInfoManager private constructor() {

    val storedValue: Observable<Value>
    var shouldRefresh = false
    private val subject: BehaviorSubject<Value>

    companion object {
        @JvmStatic
        val instance by lazy {
            TabAppealInfoManager()
        }
    }

    init {
        subject = BehaviorSubject.create()
        storedValue = subject
    }

    data class Value(val info: TabAppealInfo?)

    fun postValue(info: TabAppealInfo?) {
        subject.onNext(Value(info))
    }
}
