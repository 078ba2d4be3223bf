/*
 * Resolves the service URL to open after FIDO registration by continuing authorization from a
 * session, and publishes the outcome as one-shot events. Each fetchServiceUrl call emits Loading
 * first, then either Success with the URL or Failure holding a FetchServiceUrl error. The work
 * runs in viewModelScope and is cancelled when the ViewModel is cleared.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import jp.co.weltalin.yconnect.common.livedata.Event
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.common.livedata.LiveDataHelper
import jp.co.weltalin.yconnect.core.util.Logger

internal class FidoPromotionViewModel(app: Application) : AndroidViewModel(app) {

    companion object {

        private val TAG = FidoPromotionViewModel::class.java.simpleName
    }

    private val _serviceUrl: MutableLiveData<Event<Resource<String>>> = MutableLiveData()
    val serviceUrl: LiveData<Event<Resource<String>>> = _serviceUrl

    /**
     * sessionObjectにあるSesCookieから認証して遷移情報を取得する
     *
     * @param session sessionObject
     * @param state async_cmdのstate
     * @param cookies FIDO登録後、ログインブラウザのセッションCookie
     */
    fun fetchServiceUrl(
        session: String,
        state: String,
        scheme: String,
        cookies: String?,
    ) {
        viewModelScope.launch {
            LiveDataHelper.setLoading(_serviceUrl)

            // runCatching turns any throwable from the repository into the Failure branch. The
            // original cause is only logged, not kept in the exception sent to observers.
            runCatching {
                FidoRepository.continueAuthorizationFromSession(
                    session,
                    state,
                    scheme,
                    cookies.orEmpty()
                )
            }.getOrElse {
                Logger.error(TAG, it.message)
                LiveDataHelper.setError(
                    _serviceUrl,
                    FidoPromotionException(FidoPromotionError.FETCH_SERVICE_URL_ERROR)
                )
                // Leaving the coroutine here skips the also block, so a Success never follows a
                // Failure.
                return@launch
            }.also {
                // A response without a service URL is published as Success with an empty string,
                // not as an error.
                LiveDataHelper.setValue(_serviceUrl, it.serviceUrl.orEmpty())
            }
        }
    }
}
