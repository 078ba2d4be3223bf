/*
 * Sends every outcome of an agreement check through one private track call, which stores the event
 * name and writes it to the SDK logger with the type and version set earlier. Callers set the type
 * and version before firing events; otherwise an event carries whatever was set last, or null
 * before anything was set.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.log

import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.AgreementType

/**
 * Records what happened in one agreement check. Each event is logged with the agreement type and
 * version of the config selected in that check, and the last event is kept.
 */
internal object ConsentTracker {
    private val logger = LoggerProvider.getLogger()

    private var agreementType: AgreementType? = null
    private var agreementVersion: Int? = null

    /**
     * Volatile, so another thread that reads the last event sees the latest write; only track
     * changes it.
     */
    @Volatile
    var lastEvent: String? = null
        private set

    fun setAgreementType(type: AgreementType?) {
        agreementType = type
    }

    fun setAgreementVersion(version: Int?) {
        agreementVersion = version
    }

    private fun track(event: String) {
        lastEvent = event
        // The type is logged as its toValue string, and a null type or version appears as null.
        logger.d("consent event=$event type=${agreementType?.toValue()} version=$agreementVersion")
    }

    fun onModalDisplayed() = track("modal_displayed")
    fun onAgreeCompleted() = track("agree_completed")
    fun onSkipCompleted() = track("skip_completed")

    object Agreement {
        fun alreadyAgreedByLocalStorage() = track("already_agreed_local")
        fun alreadyAgreedByPpa() = track("already_agreed_ppa")
        fun enabledConfigNotExists() = track("enabled_config_not_exists")
        fun suppressedByFrequencyControl() = track("frequency_control")
    }

    object Modal {
        object Config {
            /**
             * The HTTP code becomes part of the event name: a 404 on the config fetch is tracked
             * as config_http_error_404.
             */
            fun configHttpError(code: Int) = track("config_http_error_$code")
            fun configInvalidResponse() = track("config_invalid_response")
            fun configTimeout() = track("config_timeout")
            fun configFetchFailed() = track("config_failed")
            fun contentsHttpError(code: Int) = track("contents_http_error_$code")
            fun contentsInvalidResponse() = track("contents_invalid_response")
            fun contentsTimeout() = track("contents_timeout")
            fun contentsFetchFailed() = track("contents_failed")
        }

        /**
         * The same four outcomes as Config, for both reading and writing the PPA agreement.
         */
        object Ppa {
            fun getAgreementHttpError(code: Int) = track("get_agreement_http_error_$code")
            fun getAgreementInvalidResponse() = track("get_agreement_invalid_response")
            fun getAgreementTimeout() = track("get_agreement_timeout")
            fun getAgreementFailed() = track("get_agreement_failed")
            fun setAgreementHttpError(code: Int) = track("set_agreement_http_error_$code")
            fun setAgreementInvalidResponse() = track("set_agreement_invalid_response")
            fun setAgreementTimeout() = track("set_agreement_timeout")
            fun setAgreementFailed() = track("set_agreement_failed")
        }
    }
}
