package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/** The server's answer to a push opt-in: the status it saved (empty when it sent none). */
data class PushOptin(val status: String) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
