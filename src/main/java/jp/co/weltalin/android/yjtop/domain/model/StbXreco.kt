/*
 * Holds one recommendation block with its identifiers, service and display settings, a "more" link
 * and its items. All parts are Serializable, so the block can travel whole. The block's type is
 * resolved once from the display name. A companion extension builds a fixed three-item sample.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class StbXreco(
        val queryId: String,
        val bucket: String,
        val lastUpdated: Long,
        val svc: StbXrecoSvc,
        val dsp: StbXrecoDsp,
        val more: StbXrecoMore,
        val itemList: List<StbXrecoItem> = emptyList(),
        val positionId: String,
        val scenarioId: Int,
        val offerId: Int,
        val aggregateId: Int
) : Serializable {

    /**
     * Set once at construction and outside the constructor, so equals, hashCode and copy ignore
     * it, and copy recomputes it from the new dsp. A name matching neither value gives UNKNOWN.
     */
    val type: StbXrecoType =
            if (dsp.name == StbXrecoType.TRECO.value) {
                StbXrecoType.TRECO
            } else if (dsp.name == StbXrecoType.URECO.value) {
                StbXrecoType.URECO
            } else {
                StbXrecoType.UNKNOWN
            }

    companion object {
        private const val serialVersionUID = -1032336L
    }
}

/**
 * Builds a fixed sample whose item fields scale with the index, e.g. item 2 has defaultPrice 2000,
 * shippingCode 2 and price 2001.
 */
fun StbXreco.Companion.createDebug(): StbXreco {
    val itemData = mutableListOf<StbXrecoItem>()
    for(i in 1..3) {
        itemData.add(StbXrecoItem.StbTrecoItem(
                1000 * i,
                i,
                "テスト" + i,
                "code-item_$i",
                url = "https://example.com/hoge$i",
                imageUrl = "https://dummyimg.example/300x300/ffddff/000&text=DebugMode%20ad$i",
                price = 1000 * i + 1,
                storeId = "shop_$i",
                ultLog = "ult,log,$i",
                analysis = "bk$i"
        ))
    }
    return StbXreco(
            queryId = "unique_query_id",
            bucket = "bk00",
            lastUpdated = 1602779677L,
            svc = StbXrecoSvc(label = "Yahoo!ショッピング"),
            dsp = StbXrecoDsp(name = "shpt"),
            more = StbXrecoMore(
                    "おすすめの商品をもっと見る",
                    "https://shopping.weltalin.co.jp"
            ),
            itemList = itemData,
            positionId = "debug_position",
            scenarioId = 11111,
            offerId = 22222,
            aggregateId = 33333
    )
}
