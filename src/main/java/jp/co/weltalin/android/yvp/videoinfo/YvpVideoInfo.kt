/*
 * Holds the data for playing one video, fixed at construction through the internal constructor,
 * and derives results from it. isValid and aspectRatio are computed once during construction.
 * selectVideoFile chooses an HLS file first, or else a progressive file by bitrate. getErrors
 * turns the numeric invalid-reason codes into YvpError values.
 */
package jp.co.weltalin.android.yvp.videoinfo

import androidx.annotation.VisibleForTesting
import jp.co.weltalin.android.yvp.error.YvpError
import jp.co.weltalin.android.yvp.videoinfo.params.YvpRequestParams
import kotlin.comparisons.reverseOrder

/**
 * 動画再生に必要な情報を保持するクラスです。
 * コンテンツIDの妥当性の判定も動画取得後に得られる [YvpVideoInfo] のインスタンスから行います。
 */
public open class YvpVideoInfo internal constructor(
    @VisibleForTesting public val contentId: String?,
    private val title: String?,
    @VisibleForTesting public val duration: Long,
    private val thumbnailUrl: String?,
    private val thumbnailWidth: Int,
    private val thumbnailHeight: Int,
    @VisibleForTesting public val stlogData: StlogData?,
    @VisibleForTesting public val videoFiles: List<VideoFile>,
    @VisibleForTesting public val ads: List<AdInfo>,
    private val invalidReasons: List<Int>,
    private val targetAspectRatio: String,
    @VisibleForTesting public val requestParams: YvpRequestParams) {
    /**
     * A playable file. selectVideoFile compares delivery with "hls" and "progressive", and a
     * bitrate of 0 marks the HLS case there.
     */
    public data class VideoFile(
        public val url: String, public val bitrate: Int, public val delivery: String) {
        override fun toString(): String =
            "YvpVideoFile(url=$url, bitrate=$bitrate, delivery=$delivery)"
    }

    public data class StlogData(
        public val token: String,
        public val project: String,
        public val dataSet: String,
        public val dataList: Map<String, String>) {
        override fun toString(): String =
            "YvpStlogData(token=$token, project=$project, dataSet=$dataSet, dataList=$dataList)"
    }

    public data class AdInfo(
        private val insertPos: String,
        private val insertTime: Int,
        private val position: String) {
        override fun toString(): String =
            "YvpAdInfo(insertPos=$insertPos, insertTime=$insertTime, position=$position)"
    }

    /**
     * Numeric codes that getErrors matches against invalidReasons; each code maps to one YvpError.
     */
    public enum class InvalidReason(public val value: Int) {
        REGION_RESTRICTION_DENIED(1), DEVICE_DENIED(2), ACCESS_FORBIDDEN(3), OUT_OF_TERM(4), DOMAIN_DENIED(5)
    }

    // 無効理由が0件の場合のみtrueとする
    public val isValid: Boolean = invalidReasons.isEmpty()
    /**
     * Parsed once from targetAspectRatio. A string that cannot be parsed still yields an instance,
     * with isValid set to false.
     */
    public val aspectRatio: AspectRatio = AspectRatio(targetAspectRatio)

    /**
     * アスペクト比を保持するクラスです。
     *
     * @property width アスペクト比の横
     * @property height アスペクト比の縦
     */
    public data class AspectRatio internal constructor(private val originalStringValue: String) {
        public var width: Int = 16
            private set
        public var height: Int = 9
            private set
        // This is declared after width and height, so they already hold 16 and 9 when parseRatio
        // runs. For "4:3" it sets 4 and 3 and returns true. "4:3:1" has three parts, so it returns
        // false and keeps 16:9.
        public var isValid: Boolean = parseRatio(originalStringValue)
            private set

        public fun parseRatio(xy: String): Boolean {
            val ratio = xy.split(":")
            return if (ratio.size == 2) {
                try {
                    width = ratio[0].toInt()
                    height = ratio[1].toInt()
                    true
                } catch (e: Exception) {
                    false
                }
            } else false
        }

        override fun toString(): String {
            return "YvpAspectRatio(originalStringValue=$originalStringValue)"
        }
    }

    /**
     * 引き数 bitrate 以下の bitrate を持つ動画ファイルを取得します。
     *
     * @return bitrate 以下の bitrate を持つ動画ファイル。
     * bitrate 以下の bitrate を持つ動画ファイルが存在しなかった場合は持つ動画ファイルの中で bitrate が一番低い物を返却します。
     * 引き数 bitrate に関わらず HLS ( bitrate は 0 ) の動画ファイルが存在する場合は bitrate 由来の動画ファイル選択は行いません。
     */
    public fun selectVideoFile(bitrate: Int): YvpVideoInfo.VideoFile? {
        // Keyed by bitrate, so a later progressive file with the same bitrate replaces an earlier
        // one.
        val progressiveVideoFiles = mutableMapOf<Int, YvpVideoInfo.VideoFile>()
        videoFiles.forEach { vf ->
            if (vf.url.isNotEmpty() && vf.delivery == "hls" && vf.bitrate == 0) {
                // The first usable HLS entry in list order is returned at once, even if
                // progressive files came before it.
                return vf
            }
            if (vf.url.isNotEmpty() && vf.delivery == "progressive") {
                progressiveVideoFiles[vf.bitrate] = vf
            }
        }
        if (progressiveVideoFiles.isNotEmpty()) {
            val sortedVideoFiles = progressiveVideoFiles.toSortedMap(reverseOrder())
            for (videoFile in sortedVideoFiles) {
                // Stored bitrates are multiplied by 1000 before the comparison. With files at 300
                // and 800 and an argument of 500000, 800000 is too high, so the 300 file is
                // returned.
                if ((videoFile.key * 1000) <= bitrate) {
                    return videoFile.value
                }
            }
            // 引き数 bitrate 以下の動画ファイルが存在しない場合は bitrate 値が最低の動画ファイルを返却する
            return sortedVideoFiles.values.last()
        }
        // Reached only when there is neither an HLS file nor a progressive file with a non-empty
        // url.
        return null
    }

    /**
     * 無効理由をリストで返却します。
     */
    public fun getErrors(): List<YvpError> {
        val ret = ArrayList<YvpError>()
        // The order and duplicates of the codes carry over to the result. A code that matches no
        // InvalidReason adds nothing, so isValid can be false while this list is empty.
        invalidReasons.forEach {
            when (it) {
                YvpVideoInfo.InvalidReason.REGION_RESTRICTION_DENIED.value -> {
                    ret.add(YvpError.INVALID_VIDEO_REGION_RESTRICTION_DENIED)
                }
                YvpVideoInfo.InvalidReason.DEVICE_DENIED.value -> {
                    ret.add(YvpError.INVALID_VIDEO_DEVICE_DENIED)
                }
                YvpVideoInfo.InvalidReason.ACCESS_FORBIDDEN.value -> {
                    ret.add(YvpError.INVALID_VIDEO_ACCESS_FORBIDDEN)
                }
                YvpVideoInfo.InvalidReason.OUT_OF_TERM.value -> {
                    ret.add(YvpError.INVALID_VIDEO_OUT_OF_TERM)
                }
                YvpVideoInfo.InvalidReason.DOMAIN_DENIED.value -> {
                    ret.add(YvpError.INVALID_VIDEO_DOMAIN_DENIED)
                }
            }
        }
        return ret
    }
}
