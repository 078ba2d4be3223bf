/*
 * Builds the page ID, space ID and page parameters used to log the assist screen. The parameters
 * always include a fixed page type. Two more values come from the injected QuickInfoRepository and
 * are added only if they arrive within a 100 ms budget.
 */
package jp.co.weltalin.android.yjtop.assist

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * アシスト画面の集計用スクリーン
 */
class AssistLogScreen : Screen(), KoinComponent {

    private val quickInfo by inject<QuickInfoRepository>()

    override fun getPageId(): String = "assist"

    override fun getSpaceId(): String = "assist"

    /**
     * runBlocking blocks the calling thread until both fetches finish or the timeout ends. The map
     * is returned either way, because withTimeoutOrNull's null result is discarded by apply.
     */
    override fun getPageParams(): Map<String, String> = runBlocking {
            mutableMapOf<String, String>("pagetype" to "assist").apply {
                // タイムアウトした場合は取得できた分だけを設定する
                withTimeoutOrNull(GET_QUICK_INFO_TIMEOUT) {
                    // Both fetches start before either await, so they run concurrently and share
                    // the single timeout instead of each getting its own.
                    val payPayPageParamDeferred = async {
                        quickInfo.getPayPayPageParam()
                    }
                    val transitPageParamDeferred = async {
                        quickInfo.getTransitPageParam()
                    }
                    // The awaits run in order. If the timeout fires between them, the map keeps
                    // pagetype and as_pp but lacks as_jkkh.
                    this@apply["as_pp"] = payPayPageParamDeferred.await()
                    this@apply.put("as_jkkh", transitPageParamDeferred.await())
                }
            }
        }

    companion object {
        // QuickInfo取得のタイムアウト(ミリ秒)
        private const val GET_QUICK_INFO_TIMEOUT = 100L

    }
}
