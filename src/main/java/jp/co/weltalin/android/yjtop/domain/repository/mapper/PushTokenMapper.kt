/*
 * Reads the token from the answer's result set and wraps it in PushToken, passing it through with
 * no default.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PushToken
import jp.co.weltalin.android.yjtop.network.api.json.PushTokenJson

class PushTokenMapper : Function<PushTokenJson, PushToken> {
    override fun apply(json: PushTokenJson): PushToken = PushToken(json.resultSet.result.token)
}
