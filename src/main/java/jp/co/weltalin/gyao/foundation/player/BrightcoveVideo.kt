/*
 * Wraps a Brightcove Video and picks one playable Source through a chain of finders shared by
 * every instance. The chain tries DASH Widevine first, then HLS with ext_x_version "4", then any
 * HLS. Each finder keeps only sources of its delivery type with an https URL and returns the first
 * match. A null result passes the same video to the next finder. The chosen source supplies url
 * and, lazily, a Widevine license URL read from nested property maps; if no finder matches, source
 * is null and url is empty.
 */
package jp.co.weltalin.gyao.foundation.player

import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Source
import com.brightcove.player.model.SourceCollection

/**
 * Brightcove.Videoをもとに初期化される、Brightcove情報を持つクラス
 *
 * @see com.brightcove.player.model.Video
 */
data class BrightcoveVideo(val video: com.brightcove.player.model.Video) {

    companion object {

        /**
         * [Source]を見つけるClass同士をChainさせる
         */
        private val sourceFinder = WidevineSourceFinder().apply {
            // setNext returns its argument, so the chained call links Widevine to version 4 HLS to
            // unrestricted HLS, and this order sets playback priority.
            setNext(Version4HlsSourceFinder()).setNext(HlsSourceFinder())
        }
    }

    /**
     * 再生する動画情報
     */
    val source: Source? = sourceFinder.find(video)

    /**
     * sourceが存在すればsource.url そうでなければ空文字を返す
     */
    val url = this.source?.url.orEmpty()

    /**
     * ライセンスURL
     */
    private val licenseUrl by lazy {
        // Walks key_systems, then com.widevine.alpha, then license_url; a null source or any
        // missing key yields an empty string, while a value of another type makes the cast throw.
        source?.properties
            ?.get("key_systems")
            ?.let { it as Map<*, *> }
            ?.get("com.widevine.alpha")
            ?.let { it as Map<*, *> }
            ?.get("license_url")
            ?.let { it as String }
            .orEmpty()
    }

    /**
     * Brightcoveの[com.brightcove.player.model.Source]を探す抽象クラス
     */
    abstract class SourceFinder {
        /**
         * このクラスの次にsourceを探すクラス
         */
        private var next: SourceFinder? = null

        /**
         * sourceを探す
         */
        fun find(video: com.brightcove.player.model.Video): Source? {
            // A finder's own match always wins; only a null result is delegated, and the last
            // finder, which has no next, ends the chain with null.
            val source = findSource(video)
            return if (source == null) {
                next?.find(video)
            } else {
                source
            }
        }

        /**
         * 次にsourceを探すクラスを指定する
         */
        fun setNext(next: SourceFinder): SourceFinder {
            // Returning the new finder instead of this means a following setNext attaches to it,
            // extending the chain at its tail.
            this.next = next
            return next
        }

        /**
         * sourceを探す処理
         */
        abstract fun findSource(video: com.brightcove.player.model.Video): Source?
    }

    /**
     * Widevineのプロパティを持つ[Source]を探すクラス
     */
    class WidevineSourceFinder() : SourceFinder() {
        override fun findSource(video: com.brightcove.player.model.Video): Source? {
            // SourceCollectionを取得
            val dashSourceCollectionList = video.sourceCollections.flatMap { (deliveryType, sourceCollection) ->
                // DeliveryTypeがDASHのCollectionのみ抜き出す
                when (deliveryType) {
                    // Collections of other delivery types map to an empty list, so flatMap drops
                    // them.
                    DeliveryType.DASH -> listOf(sourceCollection)
                    else -> listOf()
                }
            }

            // Sources are checked in collection order; an http Widevine source is skipped in
            // favour of a later https one, and null is returned if none qualifies.
            return dashSourceCollectionList.flatMap { sourceCollection ->
                sourceCollection.sources
            }.asSequence().filter { source ->
                // Widevine用のSourceのみ抜き出す
                source.properties.containsKey("key_systems")
                    && (source.properties["key_systems"] as Map<*, *>).containsKey("com.widevine.alpha")
            }.firstOrNull { source ->
                // プロトコルがHTTPSでないものは除外
                source.url.startsWith("https:")
            }
        }
    }

    /**
     * HLSのプロパティを持つ[Source]を探す
     *
     * version指定も出来る
     */
    open class HlsSourceFinder(
        private val version: HlsExtXVersion = HlsExtXVersion.UNKNOWN
    ) : SourceFinder() {

        companion object {}

        /**
         * ext-x-versionの値一覧
         */
        enum class HlsExtXVersion(val value: String) {
            /**
             * version 4
             */
            VERSION_4("4"),
            /**
             * version 3
             */
            VERSION_3("3"),
            /**
             * 不明
             */
            UNKNOWN("unknown")
        }

        /**
         * With UNKNOWN every HLS source passes the version filter; otherwise ext_x_version must
         * equal version.value exactly, so VERSION_4 accepts only "4".
         */
        override fun findSource(video: com.brightcove.player.model.Video): Source? {
            val hlsSourceCollectionList: List<SourceCollection> =
                video.sourceCollections.flatMap { (deliveryType, sourceCollection) ->
                    // DeliveryTypeがHLSのCollectionのみ抜き出す
                    when (deliveryType) {
                        DeliveryType.HLS -> listOf(sourceCollection)
                        else -> listOf()
                    }
                }

            // A source without ext_x_version is excluded whenever a version is set; among the
            // remaining ones the first https URL is chosen.
            return hlsSourceCollectionList.flatMap { sourceCollection ->
                sourceCollection.sources
            }.asSequence().filter { source ->
                if (version != HlsExtXVersion.UNKNOWN) {
                    // 指定されたバージョンのみ対象
                    source.properties.containsKey("ext_x_version")
                        && (source.properties["ext_x_version"] as String) == version.value
                } else {
                    // 全てのバージョンを対象
                    true
                }
            }.firstOrNull { source ->
                // プロトコルがHTTPSでないものは除外
                source.url.startsWith("https:")
            }
        }
    }

    /**
     * HLS用のSourceFinder
     */
    class Version4HlsSourceFinder() : HlsSourceFinder(HlsExtXVersion.VERSION_4)
}
