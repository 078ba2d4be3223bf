/*
 * Maps the opt-in answer to PushOptin, keeping only the result's status text; a missing status
 * becomes an empty string.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PushOptin
import jp.co.weltalin.android.yjtop.network.api.json.PushOptinJson

class PushOptinMapper : Function<PushOptinJson, PushOptin> {
    override fun apply(json: PushOptinJson): PushOptin = PushOptin(json.resultSet.result.status.orEmpty())
}
