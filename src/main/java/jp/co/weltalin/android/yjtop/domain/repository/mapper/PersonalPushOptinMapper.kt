/*
 * Unwraps the push opt-in answer to its list of ignored services, passed through as given.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushOptin
import jp.co.weltalin.android.yjtop.network.api.json.PersonalPushOptinJson

class PersonalPushOptinMapper : Function<PersonalPushOptinJson, PersonalPushOptin> {
    override fun apply(json: PersonalPushOptinJson): PersonalPushOptin = PersonalPushOptin(json.resultSet.result.ignoredServices)
}
