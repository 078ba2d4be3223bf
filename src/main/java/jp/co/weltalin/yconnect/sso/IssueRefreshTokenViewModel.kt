/*
 * Runs the two FIDO checks for IssueRefreshTokenActivity and publishes each Boolean answer through
 * LiveDataHelper to its own LiveData stream. verifyFidoAvailable feeds fidoAvailable, and
 * checkFidoPromotion feeds fidoPromotion.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.yconnect.sso.fido.FidoUtil
import kotlinx.coroutines.launch
import jp.co.weltalin.yconnect.common.livedata.Event
import jp.co.weltalin.yconnect.common.livedata.LiveDataHelper
import jp.co.weltalin.yconnect.common.livedata.Resource

/**
 * [IssueRefreshTokenActivity]に関するデータを保持するViewModel
 *
 * @property fidoPromotion FIDO登録勧奨
 * @property fidoAvailable FIDO利用可否
 */
class IssueRefreshTokenViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The mutable stream stays private, so only the methods below can publish values, and
     * observers see it only as read-only LiveData.
     */
    private val fidoPromotionData = MutableLiveData<Event<Resource<Boolean>>>()
    /** FIDO登録勧奨 */
    val fidoPromotion: LiveData<Event<Resource<Boolean>>> = fidoPromotionData

    private val fidoAvailableData = MutableLiveData<Event<Resource<Boolean>>>()
    /** FIDO利用可否 */
    val fidoAvailable: LiveData<Event<Resource<Boolean>>> = fidoAvailableData

    /**
     * FIDOが利用可能か
     *
     * @param context [Context]
     */
    fun verifyFidoAvailable(context: Context) {
        // Runs in viewModelScope, so the check is cancelled if this ViewModel is cleared before it
        // completes.
        viewModelScope.launch {
            val available = FidoUtil.isVerifyAvailable(context)
            LiveDataHelper.setValue(fidoAvailableData, available)
        }
    }

    /**
     * FIDO登録勧奨の対象かどうか
     *
     * @param context [Context]
     */
    fun checkFidoPromotion(context: Context) {
        // The value is published through the same LiveDataHelper path as the availability check.
        viewModelScope.launch {
            val available = FidoUtil.isPromotionTarget(context)
            LiveDataHelper.setValue(fidoPromotionData, available)
        }
    }
}
