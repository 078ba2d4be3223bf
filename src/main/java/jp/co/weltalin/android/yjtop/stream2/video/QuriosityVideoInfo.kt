package jp.co.weltalin.android.yjtop.stream2.video

import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.video.VideoPlayInfo

/** A tapped video of the recommendation stream: its item and where it was. */
class QuriosityVideoInfo(
    val quriosityItem: QuriosityItem,
    private val slk: String?,
    private val mpos: String?,
    private val rpos: String?,
    private val playType: Int
) : VideoPlayInfo {
    override fun getSlk(): String? = slk
    override fun getMpos(): String? = mpos
    override fun getRpos(): String? = rpos
    override fun playType(): Int = playType
}
