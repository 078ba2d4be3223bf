package jp.co.weltalin.android.yjtop.domain.model.flag

import stream.ValueStream

import io.reactivex.subjects.a_2

class TabAppealInfoManager private constructor() {

    val storedValue: ValueStream<Value>
    var shouldRefresh = false
    private val subject: a_2<Value>

    companion object {
        // One shared instance, created lazily on first access.
        @JvmStatic
        val instance by lazy {
            TabAppealInfoManager()
        }
    }

    init {
        subject = a_2.F()
        storedValue = subject
    }

    /**
     * Wrapping lets a cleared (null) info be posted as a normal value.
     */
    data class Value(val info: TabAppealInfo?)

    fun postValue(info: TabAppealInfo?) {
        subject.onNext(Value(info))
    }
}
