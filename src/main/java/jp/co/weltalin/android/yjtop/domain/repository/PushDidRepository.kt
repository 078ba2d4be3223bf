package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Single

/** The device's push token. */
interface PushDidRepository {

    fun getToken(): Single<String>
}
