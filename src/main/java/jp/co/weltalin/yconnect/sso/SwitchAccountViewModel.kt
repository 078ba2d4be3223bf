/*
 * Checks a requested account against the stored ones and, if it qualifies, makes it the current
 * account. The outcome is published through one LiveData, which goes to loading and then to an
 * error or to success.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import jp.co.weltalin.yconnect.common.livedata.Event
import jp.co.weltalin.yconnect.common.livedata.LiveDataHelper
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.data.util.YidUtil

/**
 * Makes another stored account the current one. Only an account that is stored and still holds
 * a token can become current.
 */
class SwitchAccountViewModel(app: Application) : AndroidViewModel(app) {
    private val result = MutableLiveData<Event<Resource<Unit>>>()

    fun getSwitchAccountResult(): LiveData<Event<Resource<Unit>>> = result

    fun switchAccount(yid: String?) {
        LiveDataHelper.setLoading(result)
        val context = getApplication<Application>()
        val manager = LoginDataManager.getInstance()
        // The match ignores case, and a null yid matches nothing. The stored spelling is what is
        // used afterwards for the token lookup and for the current account.
        val stored = manager.getYidList(context).firstOrNull { it.equals(yid, ignoreCase = true) }
        when {
            stored == null || !YidUtil.containsYid(manager.getYidList(context), yid) ->
                LiveDataHelper.setError(result, SwitchAccountException(SwitchAccountError.NOT_LOGGED_IN))
            // An account that is stored but has no token fails with TOKEN_EXPIRED rather than
            // NOT_LOGGED_IN.
            manager.getToken(context, stored) == null ->
                LiveDataHelper.setError(result, SwitchAccountException(SwitchAccountError.TOKEN_EXPIRED))
            else -> {
                // The current account changes only here; both error paths leave it as it was.
                manager.setCurrentYid(context, stored)
                LiveDataHelper.setValue(result, Unit)
            }
        }
    }
}
