package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushType
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushTypes
import jp.co.weltalin.android.yjtop.network.api.json.PersonalPushTypesJson

/**
 * A type is on by default when its Default is 1; a new type starts with its default opt-in. No
 * PushTypes at all gives an empty list.
 */
class PersonalPushTypesMapper : Function<PersonalPushTypesJson, PersonalPushTypes> {
    override fun apply(json: PersonalPushTypesJson): PersonalPushTypes = PersonalPushTypes(
        json.resultSet.result.pushTypes.orEmpty().map { type ->
            PersonalPushType(
                type.id, type.title, type.description, type.imageUrl, type.ultId, type.defaultOptin == 1,
                type.supplement?.let { supplement ->
                    PersonalPushType.Supplement(
                        supplement.type, supplement.description,
                        supplement.linkJson?.let { PersonalPushType.Link(it.url, it.text) }
                    )
                }
            ).apply { optin = defaultOptin }
        }
    )
}
