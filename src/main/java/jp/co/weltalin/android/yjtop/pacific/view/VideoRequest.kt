package jp.co.weltalin.android.yjtop.pacific.view

import jp.co.weltalin.android.yjtop.shannon.DetailVideo
import jp.co.weltalin.android.yjtop.video.AdPlayRequest
import jp.co.weltalin.android.yjtop.video.AdRequestContext

/** One play of an article's video ([video]) in [DetailVideoContentView]. */
class VideoRequest(val video: DetailVideo, context: AdRequestContext) : AdPlayRequest(context)
