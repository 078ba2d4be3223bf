/*
 * Passes each login SDK event to the listener in each slot, in the order the slots were first
 * filled. Changes to the slots and the copy each callback reads are taken under the object's lock.
 * The listeners are then called outside that lock, so a listener may register or unregister while
 * being notified.
 */
package jp.co.weltalin.android.yjtop.domain.auth

import jp.co.weltalin.yconnect.sso.IssueCookieError
import jp.co.weltalin.yconnect.sso.LoginNotificationListener
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail

/**
 * The one listener the login SDK notifies: passes each event on to the listener registered in
 * each slot (one per kind of login flow).
 */
class LoginListenerRegistry : LoginNotificationListener {

    private val listeners = LinkedHashMap<Int, LoginListener>()

    @Synchronized
    fun register(listener: LoginListener, slot: Int) {
        // A slot holds one listener: registering into a filled slot replaces it, and the slot
        // keeps its first position.
        listeners[slot] = listener
    }

    @Synchronized
    fun clear(slot: Int) {
        listeners.remove(slot)
    }

    @Synchronized
    fun unregister(listener: LoginListener) {
        // Empties every slot this listener fills, matched by identity rather than equals.
        listeners.values.removeAll { it === listener }
    }

    @Synchronized
    private fun current(): List<LoginListener> = listeners.values.toList()

    override fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) =
        current().forEach { it.onLoginSuccess(loginType, serviceUrl) }

    override fun onLoginFailure(loginType: SSOLoginTypeDetail) = current().forEach { it.onLoginFailure(loginType) }

    override fun onLogoutSuccess() = current().forEach { it.onLogoutSuccess() }

    override fun onLogoutFailure() = current().forEach { it.onLogoutFailure() }

    override fun onIssueCookieSuccess() = current().forEach { it.onIssueCookieSuccess() }

    override fun onIssueCookieFailure(error: IssueCookieError) = current().forEach { it.onIssueCookieFailure(error) }
}
