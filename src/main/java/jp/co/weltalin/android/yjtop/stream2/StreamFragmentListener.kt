package jp.co.weltalin.android.yjtop.stream2

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine

/** What the home hands its feed pages: the second-level links and the topics headlines it loads. */
interface StreamFragmentListener {
    fun topLink2nd(): Single<Response<TopLink2ndList>>

    fun topics(): Single<Response<TopicsHeadLine>>
}
