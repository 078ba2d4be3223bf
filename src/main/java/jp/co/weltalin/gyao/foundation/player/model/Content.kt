/*
 * Turns a content query result into immutable player models: video metadata with its delivery
 * details, one form of in-stream advertising, and a stream log map. Content.from is the entry
 * point. It builds the Video, chooses the ad variant, converts the stream log and then assembles
 * the Content. Conversion of each YJ ad is handed to YJInStreamAds.Ad.from, which drops ads whose
 * location it does not recognise. The nested types share no state; each is a value built once from
 * the query data.
 */
package jp.co.weltalin.gyao.foundation.player.model

import jp.co.weltalin.gyao.foundation.network.playback.gyao.ContentQuery
import jp.co.weltalin.gyao.foundation.network.playback.gyao.type.AdLocation
import jp.co.weltalin.gyao.foundation.value.Image

import jp.co.weltalin.gyao.foundation.util.ValueConverter

/**
 * Holds what the player needs for one playback, and is normally built through from rather than
 * from the query types directly.
 */
data class Content(
        val video: Video,
        val inStreamAd: InStreamAd,
        val streamLog: Map<String, Any>
) {
    data class Video(
            val id: String,
            val title: String,
            val duration: Float,
            val images: List<Image>,
            val delivery: Delivery
    )

    data class Delivery(
            val id: String,
            val type: String,
            val drm: Boolean
    )

    /**
     * Sealed, so a when over it covers NoAd, YJInStreamAds and CatchupVmap without an else branch;
     * from picks exactly one of them.
     */
    sealed class InStreamAd {
        data class NoAd(
                private val reason: String = ""
        ) : InStreamAd()

        data class YJInStreamAds(
                val ads: List<Ad>,
                val forcePlayback: Boolean,
                val spaceId: String = ""
        ) : InStreamAd() {
            data class Ad(
                    val location: String,
                    val time: Float,
                    val adRequests: List<AdRequest>,
                    val positions: List<String> = emptyList()
            ) {

                /**
                 * Each variant carries only the identifiers or URL for one kind of ad request
                 * found in the query.
                 */
                sealed class AdRequest {
                    data class OnePlatformAdRequest(
                            val adUnitId: String,
                            val placementCategoryId: String
                    ) : AdRequest()

                    data class OnePlatformProgrammaticAdRequest(
                            val adUnitId: String
                    ) : AdRequest()

                    data class AmobeeAdRequest(
                            val url: String
                    ) : AdRequest()

                    data class GamAdRequest(
                            val url: String
                    ) : AdRequest()
                }

                companion object {
                    /**
                     * Returns null for any location other than preroll, midroll or postroll, so
                     * callers using mapNotNull silently drop that ad instead of failing.
                     */
                    fun from(ad: ContentQuery.Ad): Ad? {
                        val locationName = when (ad.location()) {
                            AdLocation.PREROLL -> "preroll"
                            AdLocation.MIDROLL -> "midroll"
                            AdLocation.POSTROLL -> "postroll"
                            // unknown AdLocation
                            else -> return null
                        }

                        return Ad(
                                location = locationName,
                                time = ad.time().toFloat(),
                                adRequests = ad.adRequests().mapNotNull {
                                    // The branches run in a fixed order: onePlatform, then
                                    // programmatic, then amobee, then gam. If a request has more
                                    // than one kind set, the first match wins. A request with none
                                    // set maps to null and is removed, so adRequests can end up
                                    // empty.
                                    when {
                                        it.onePlatform() != null -> {
                                            val x = it.onePlatform()
                                            AdRequest.OnePlatformAdRequest(x.adUnitId(), x.placementCategoryId())
                                        }
                                        it.onePlatformProgrammatic() != null -> {
                                            val x = it.onePlatformProgrammatic()
                                            AdRequest.OnePlatformProgrammaticAdRequest(x.adUnitId())
                                        }
                                        it.amobee() != null -> {
                                            val x = it.amobee()
                                            AdRequest.AmobeeAdRequest(x.url())
                                        }
                                        it.gam() != null -> {
                                            val x = it.gam()
                                            AdRequest.GamAdRequest(x.url())
                                        }
                                        else -> null
                                    }
                                }
                        )
                    }
                }
            }
        }

        /**
         * Here the ad schedule comes from a VMAP URL rather than from a list of ads. Demographic
         * and recTppInfo are null whenever the query leaves them out.
         */
        data class CatchupVmap(
                val url: String,
                val forcePlayback: Boolean,
                val siteId: String,
                val demographic: Demographic?,
                val recTppInfo: RecTppInfo?,
                val pfId: String
        ) : InStreamAd() {

            data class Demographic(
                    val genderId: String,
                    val ageGroupId: String
            )

            data class RecTppInfo(
                    val caseId: String
            )
        }
    }

    companion object {
        /**
         * Throws IllegalStateException when the delivery details are missing, so such content
         * yields no Content at all rather than a partial one.
         */
        fun from(content: ContentQuery.Content): Content {
            return content.let {
                val video = it.video().let { video ->
                    Video(
                            id = video.id(),
                            title = video.title(),
                            duration = video.duration().toFloat(),
                            images = video.images().map { img ->
                                Image(
                                        url = img.url(),
                                        width = img.width(),
                                        height = img.height()
                                )
                            },
                            delivery = video.delivery().let { delivery ->
                                val deliveryInfo = delivery.details()
                                    ?: throw IllegalStateException("unknown delivery type")
                                Delivery(
                                        id = deliveryInfo.id(),
                                        type = deliveryInfo.type(),
                                        drm = deliveryInfo.drm()
                                )
                            }
                    )
                }

                // A missing inStreamAd gives NoAd. Otherwise the catchup VMAP form is checked
                // before the YJ ads form. A value that matches neither form also ends as NoAd.
                val inStreamAd = when (val inStreamAdValue = it.inStreamAd()) {
                    null -> InStreamAd.NoAd()
                    else -> when (val inStreamAdVmap = inStreamAdValue.ad().asCatchupVmap()) {
                        null -> when (val inStreamAdYjAds = inStreamAdValue.ad().asYjAds()) {
                            null -> InStreamAd.NoAd()
                            else -> InStreamAd.YJInStreamAds(
                                    ads = inStreamAdYjAds.ads().mapNotNull {
                                        // Ads with unknown locations are dropped, so the result
                                        // can still be YJInStreamAds with fewer ads than the query
                                        // returned, or with none.
                                        InStreamAd.YJInStreamAds.Ad.from(it)
                                    },
                                    forcePlayback = inStreamAdValue.forcePlayback()
                            )
                        }
                        else -> InStreamAd.CatchupVmap(
                                url = inStreamAdVmap.url(),
                                forcePlayback = inStreamAdValue.forcePlayback(),
                                siteId = inStreamAdVmap.siteId(),
                                demographic = inStreamAdVmap.demographic()?.let { demo ->
                                    InStreamAd.CatchupVmap.Demographic(
                                            genderId = demo.genderId(),
                                            ageGroupId = demo.ageGroupId()
                                    )
                                },
                                recTppInfo = inStreamAdVmap.recTppInfo()?.let { recTppInfo ->
                                    InStreamAd.CatchupVmap.RecTppInfo(caseId = recTppInfo.caseId())
                                },
                                pfId = inStreamAdVmap.pfId()
                        )
                    }
                }

                // The cast is unchecked: only the Map type is requested from ValueConverter, and
                // the key and value types are not verified here.
                @Suppress("UNCHECKED_CAST")
                val streamLog = ValueConverter.convert(Map::class.java, it.streamLog().value()) as Map<String, Any>

                // The video is built first, so a missing delivery throws before the ad or stream
                // log conversion runs.
                Content(
                        video = video,
                        inStreamAd = inStreamAd,
                        streamLog = streamLog
                )
            }
        }
    }
}
