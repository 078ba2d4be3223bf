package jp.co.weltalin.yconnect.sso

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.yconnect.common.livedata.Event
import jp.co.weltalin.yconnect.common.livedata.LiveDataHelper
import jp.co.weltalin.yconnect.common.livedata.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class IssueCookieViewModel(app: Application) : AndroidViewModel(app) {
    private val result = MutableLiveData<Event<Resource<Unit>>>()

    fun results(): LiveData<Event<Resource<Unit>>> = result

    fun startIssueCookie() {
        LiveDataHelper.setLoading(result)
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { CookieIssuer.issueCookie(getApplication()) }
                .onSuccess { LiveDataHelper.setValue(result, Unit) }
                .onFailure { LiveDataHelper.setError(result, it) }
        }
    }
}
