package jp.co.weltalin.android.yjtop.domain.repository.mapper

import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.api.json.BrowserEventDetailJson
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventLoginStatus

/**
 * The login state as the detail of a page's custom event: {"detail":{"loginStatus":"1"}} when
 * logged in, "0" when not.
 */
class LoginStatusMapper : Function<BrowserEventLoginStatus, String> {

    override fun apply(status: BrowserEventLoginStatus): String = ObjectMapper().writeValueAsString(
        BrowserEventDetailJson(BrowserEventDetailJson.DetailJson(loginStatus = if (status.isLogin) "1" else "0"))
    )
}
