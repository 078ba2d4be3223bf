package jp.co.weltalin.android.yjtop.stream2

import android.content.Context
import android.content.Intent

/**
 * The intents of the article and topics screens that the feed's pages open, made by class name with the extras
 * of their `createIntent` while those screens (issue 21: `shannon/ArticleDetailActivity`,
 * `pacific/TopicsDetailActivity`) are not in the build. Once they are, the callers go back to their `createIntent`.
 */
object DetailScreenIntents {

    fun article(context: Context, contentId: String, serviceId: String, startFrom: String, isVideo: Boolean = false): Intent =
        Intent().setClassName(context, "jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity")
            .putExtra("content_id", contentId)
            .putExtra("service_id", serviceId)
            .putExtra("article_id", "")
            .putExtra("stream_click_time", System.currentTimeMillis())
            .putExtra("article_start_from", startFrom)
            .putExtra("is_video", isVideo)

    fun topics(context: Context, topicsId: String, topicsUrl: String, startFrom: String?): Intent =
        Intent().setClassName(context, "jp.co.weltalin.android.yjtop.pacific.TopicsDetailActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("topics_id", topicsId)
            .putExtra("topics_url", topicsUrl)
            .putExtra("stream_click_time", System.currentTimeMillis())
            .putExtra("topics_start_from", startFrom)
}
