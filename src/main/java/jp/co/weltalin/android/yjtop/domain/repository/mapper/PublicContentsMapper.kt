/*
 * Turns the public contents answer into its domain model as an RxJava Function, so it can serve as
 * a map step in a stream. Pickups are rebuilt field by field, and the trouble notice is built only
 * when the answer has one.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.NotificationTroubleInfo
import jp.co.weltalin.android.yjtop.domain.model.PublicContents
import jp.co.weltalin.android.yjtop.domain.model.tool.Pickup
import jp.co.weltalin.android.yjtop.network.api.json.PublicContentsJson

/** A missing trouble notice is the empty one (no data); missing pickup fields are empty. */
class PublicContentsMapper : Function<PublicContentsJson, PublicContents> {
    override fun apply(json: PublicContentsJson): PublicContents = PublicContents(
        pickups = json.pickupsJson.map {
            // Pickup.create takes its values by position, so this order decides which field each
            // value fills; the two empty strings fill slots this JSON has no value for.
            Pickup.create(
                it.id.orEmpty(), "", it.imageUrl.orEmpty(), it.unionScheme.orEmpty(), it.apkName.orEmpty(),
                it.url.orEmpty(), "", it.appScheme.orEmpty()
            )
        },
        notificationTroubleInfo = json.notificationTroubleInfoJson
            ?.let { NotificationTroubleInfo(it.id, it.imageUrl, it.text, it.url) }
            ?: NotificationTroubleInfo()
    )
}
