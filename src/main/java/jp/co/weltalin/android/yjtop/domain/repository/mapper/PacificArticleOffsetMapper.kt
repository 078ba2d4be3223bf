package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PacificArticleOffset
import org.json.JSONException
import org.json.JSONObject

/**
 * The article page's content offset as its script reports it, a JSON object with `top` and `bottom`
 * (names ours); an unreadable answer is the empty offset.
 */
class PacificArticleOffsetMapper : Function<String, PacificArticleOffset> {
    override fun apply(json: String): PacificArticleOffset = try {
        val offset = JSONObject(json)
        PacificArticleOffset(offset.optInt("top"), offset.optInt("bottom"))
    } catch (e: JSONException) {
        PacificArticleOffset.empty()
    }
}
