/*
 * Decides whether a privacy-policy consent modal should be shown and records the user's answer.
 * fetchAndDisplayIfNeeded stores the guid and access token in fields, then runs
 * shouldDisplayModal. That method checks local storage, fetches and selects a config, applies
 * frequency control, reads the PPA agreement and fetches contents, stopping with a specific result
 * and a ConsentTracker event at the first failure. The listener is told on the main dispatcher
 * whether to show the modal, and on success the config and contents are placed in modalState.
 * onAgree reads that state and the stored fields, so it relies on fetchAndDisplayIfNeeded having
 * run first, and both onAgree and onSkip end by setting modalState to Idle.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.data

import jp.co.weltalin.android.privacypolicyagreement.sdk.log.ConsentTracker
import jp.co.weltalin.android.privacypolicyagreement.sdk.util.DateProvider
import java.util.Date
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement
import jp.co.weltalin.android.privacypolicyagreement.sdk.ModalPresenter
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.AgreementDataSource
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.ConfigSelector
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.ErrorClassifier
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.LocalStorage
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.AgreementType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaAgreementStatus
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaSetAgreementRequest
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ShouldDisplayModalResult
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.isAgree
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

internal class PrivacyPolicyAgreementRepository(
    private val dataSource: AgreementDataSource,
    private val localStorage: LocalStorage
) {
    /**
     * Read from PrivacyPolicyAgreement on every access rather than captured once, so each callback
     * goes to whatever listener is registered at that moment.
     */
    private val sdkSettings: ModalPresenter
        get() = PrivacyPolicyAgreement.getListener()

    private val sdkKey: String
        get() = PrivacyPolicyAgreement.getServiceId()

    val modalState = MutableStateFlow<ModalStatus>(ModalStatus.Initial)

    /**
     * Set only by fetchAndDisplayIfNeeded and read by shouldDisplayModal and onAgree.
     */
    private var guid: String = ""
    private var accessToken: String = ""

    suspend fun fetchAndDisplayIfNeeded(guid: String, accessToken: String) {
        this.guid = guid
        this.accessToken = accessToken

        // Cleared so that events from this run do not carry the type and version of an earlier
        // run; shouldDisplayModal sets them again once a config is selected.
        ConsentTracker.setAgreementType(null)
        ConsentTracker.setAgreementVersion(null)

        val r = shouldDisplayModal()
        withContext(Dispatchers.Main) {
            // Every non-success result gives false here, including the already-agreed and
            // frequency-control results, not only failures.
            sdkSettings.onShouldDisplayModal(r is ShouldDisplayModalResult.Success)
        }
        if (r is ShouldDisplayModalResult.Success) {
            ConsentTracker.onModalDisplayed()

            // This state carries the loaded config and contents, and onAgree acts only while
            // modalState holds it.
            modalState.value = ModalStatus.LoadError(
                config = r.currentConfig,
                contentsResponse = r.contentsResponse
            )
        }
    }

    suspend fun hasAgreedLocally(guid: String) = localStorage.readAgreed(guid)

    suspend fun onAgree() {
        // With any other state, such as Idle after a completed agree or skip, the call returns
        // without sending a request.
        val curr = modalState.value as? ModalStatus.LoadError ?: return

        val setAgreementIsSuccess = withContext(Dispatchers.IO) {
            try {
                val r = dataSource.setPpaAgreement(
                    accessToken = accessToken,
                    timeout = curr.config.putPpaTimeout,
                    agreementId = "privacy_policy_consent",
                    ppaServiceId = 1,
                    body = PpaSetAgreementRequest(
                        version = curr.config.agreementVersion,
                        status = PpaAgreementStatus.AGREE
                    )
                )
                // A non-2xx status counts as failure and its code is logged.
                if (!r.isSuccessful) {
                    ConsentTracker.Modal.Ppa.setAgreementHttpError(r.code())
                    return@withContext false
                }
                // Only whether the body is non-null matters, because its content is not used.
                r.body()
                    ?: run {
                        ConsentTracker.Modal.Ppa.setAgreementInvalidResponse()
                        return@withContext false
                    }
            } catch (e: Throwable) {
                when {
                    ErrorClassifier.isTimeout(e) -> ConsentTracker.Modal.Ppa.setAgreementTimeout()
                    ErrorClassifier.isInvalidResponse(e) -> ConsentTracker.Modal.Ppa.setAgreementInvalidResponse()
                    else -> ConsentTracker.Modal.Ppa.setAgreementFailed()
                }
                return@withContext false
            }
            // The agreement is saved locally only after a successful response with a body, so the
            // next shouldDisplayModal stops at the local check.
            localStorage.writeAgreed(guid)
            true
        }

        withContext(Dispatchers.Main) {
            sdkSettings.onSetAgreementResponse(setAgreementIsSuccess)
        }
        // These steps run whether or not the request succeeded, so a failed agree still ends in
        // Idle.
        ConsentTracker.onAgreeCompleted()
        modalState.value = ModalStatus.Idle
    }

    suspend fun onSkip() {
        withContext(Dispatchers.Main) {
            sdkSettings.onSkip()
        }
        ConsentTracker.onSkipCompleted()
        modalState.value = ModalStatus.Idle
    }

    /**
     * @param now 判定の基準時刻。nullの場合は現在時刻を使う
     */
    suspend fun shouldDisplayByFrequencyControl(
        guid: String,
        cacheDurationSec: Int,
        now: Date? = null
    ): Boolean {
        // With no stored display date the modal is always allowed.
        val lastDisplayedDate = localStorage.readLastDisplayedDate(guid) ?: return true

        val mills = 1000
        // Both times are truncated to whole seconds, and display is allowed once now reaches last
        // plus cacheDurationSec. For example, last 10_000_500 ms gives 10_000 s; with 60 s, now
        // 10_059_999 ms gives 10_059 < 10_060 and is suppressed, while 10_060_000 ms is allowed.
        return !((now ?: DateProvider.now()).time / mills < lastDisplayedDate.time / mills + cacheDurationSec)
    }

    /**
     * @return モーダルを表示するかどうかの判定結果。表示する場合はロードしたコンテンツを含む
     */
    suspend fun shouldDisplayModal(): ShouldDisplayModalResult {
        // ローカルの同意情報を確認する
        if (hasAgreedLocally(guid) == true) {
            // Reached only when readAgreed returns true; null or false falls through to the
            // network checks.
            ConsentTracker.Agreement.alreadyAgreedByLocalStorage()
            return ShouldDisplayModalResult.AlreadyAgreeByLocalStorage
        }

        // The return statements inside this inline run block exit shouldDisplayModal itself, not
        // just the block.
        val config = run {
            val configResponse = try {
                val r = dataSource.fetchConfig(serviceId = sdkKey)
                if (!r.isSuccessful) {
                    ConsentTracker.Modal.Config.configHttpError(r.code())
                    return ShouldDisplayModalResult.FailedFetchConfig
                }
                r.body() ?: run {
                    ConsentTracker.Modal.Config.configInvalidResponse()
                    return ShouldDisplayModalResult.FailedFetchConfig
                }
            } catch (e: Throwable) {
                when {
                    ErrorClassifier.isTimeout(e) -> ConsentTracker.Modal.Config.configTimeout()
                    ErrorClassifier.isInvalidResponse(e) -> ConsentTracker.Modal.Config.configInvalidResponse()
                    else -> ConsentTracker.Modal.Config.configFetchFailed()
                }
                return ShouldDisplayModalResult.FailedFetchConfig
            }

            // A null selection means the response has no usable config, so the modal is not shown.
            val selectedConfig = ConfigSelector.selectCurrentConfig(configResponse)
                ?: run {
                    ConsentTracker.Agreement.enabledConfigNotExists()
                    return ShouldDisplayModalResult.EnabledConfigIsNotExists
                }
            ConsentTracker.setAgreementType(selectedConfig.agreementType)
            ConsentTracker.setAgreementVersion(selectedConfig.agreementVersion)
            selectedConfig
        }

        // STRICTLY_REQUIRED configs skip frequency control and go to the PPA check every time.
        if (config.agreementType != AgreementType.STRICTLY_REQUIRED) {
            val displayable = shouldDisplayByFrequencyControl(guid, config.cacheDurationSec)
            if (!displayable) {
                ConsentTracker.Agreement.suppressedByFrequencyControl()
                return ShouldDisplayModalResult.FrequencyControl
            }
        }

        // PPA サーバから同意情報を取得する
        val agreement = try {
            val r = dataSource.getPpaAgreement(
                accessToken = accessToken,
                timeout = config.getPpaTimeout,
                agreementId = "privacy_policy_consent"
            )

            if (!r.isSuccessful) {
                ConsentTracker.Modal.Ppa.getAgreementHttpError(r.code())
                return ShouldDisplayModalResult.FailedFetchPpa
            }
            r.body() ?: run {
                ConsentTracker.Modal.Ppa.getAgreementInvalidResponse()
                return ShouldDisplayModalResult.FailedFetchPpa
            }
        } catch (e: Throwable) {
            when {
                ErrorClassifier.isTimeout(e) -> ConsentTracker.Modal.Ppa.getAgreementTimeout()
                ErrorClassifier.isInvalidResponse(e) -> ConsentTracker.Modal.Ppa.getAgreementInvalidResponse()
                else -> ConsentTracker.Modal.Ppa.getAgreementFailed()
            }
            return ShouldDisplayModalResult.FailedFetchPpa
        }

        // A server-side agreement is also copied to local storage, so later runs stop before any
        // network call.
        if (agreement.isAgree()) {
            ConsentTracker.Agreement.alreadyAgreedByPpa()
            localStorage.writeAgreed(guid)
            return ShouldDisplayModalResult.AlreadyAgreeByPpa
        }

        // PPA からコンテンツを取得し、モーダルを表示する
        val contentsResponse = try {
            // Contents are fetched for the same agreement version that onAgree later sends back to
            // the server.
            val r = dataSource.fetchContents(version = config.agreementVersion)

            if (!r.isSuccessful) {
                ConsentTracker.Modal.Config.contentsHttpError(r.code())
                return ShouldDisplayModalResult.FailedFetchContents
            }
            r.body() ?: run {
                ConsentTracker.Modal.Config.contentsInvalidResponse()
                return ShouldDisplayModalResult.FailedFetchContents
            }
        } catch (e: Throwable) {
            when {
                ErrorClassifier.isTimeout(e) -> ConsentTracker.Modal.Config.contentsTimeout()
                ErrorClassifier.isInvalidResponse(e) -> ConsentTracker.Modal.Config.contentsInvalidResponse()
                else -> ConsentTracker.Modal.Config.contentsFetchFailed()
            }
            return ShouldDisplayModalResult.FailedFetchContents
        }

        // The display date is written only here, after every check has passed. Failed fetches
        // therefore never start the suppression window.
        localStorage.writeLastDisplayedDate(DateProvider.now(), guid)
        return ShouldDisplayModalResult.Success(config, contentsResponse)
    }
}
