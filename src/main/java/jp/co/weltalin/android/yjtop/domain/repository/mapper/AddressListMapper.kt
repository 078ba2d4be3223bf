package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.AddressList
import jp.co.weltalin.android.yjtop.network.api.json.GovernmentCodeJson

/**
 * The areas under one government code: each entry's title is its name, its address the full
 * address, and hasChild "1" means it has areas under it in turn.
 */
class AddressListMapper : Function<GovernmentCodeJson, AddressList> {
    override fun apply(json: GovernmentCodeJson): AddressList = AddressList(
        json.resultSet.result.entryList.map { Address(it.title, it.address, it.governmentCode, it.childFlag == HAS_CHILD) }
    )

    private companion object {
        const val HAS_CHILD = "1"
    }
}
