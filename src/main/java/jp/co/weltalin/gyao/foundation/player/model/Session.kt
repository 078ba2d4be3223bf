/*
 * Wraps a session id string; createNewSession fills it with a fresh random UUID.
 */
package jp.co.weltalin.gyao.foundation.player.model

import java.util.UUID

/**
 * セッション。
 */
class Session(val id: String) {
    companion object {
        @JvmStatic fun createNewSession(): Session {
            return Session(UUID.randomUUID().toString())
        }
    }
}
