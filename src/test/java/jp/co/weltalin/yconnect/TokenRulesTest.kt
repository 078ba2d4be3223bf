/*
 * Checks YJLoginManager's token rules against a MockWebServer, with logins stored through
 * SignInTestSupport. Covered here are when a refresh is due, which tokens a refresh saves, how
 * server errors and expired sessions are thrown, how an account is removed, and how outdated
 * stored data is wiped. The base class starts the server, points the SDK at it and clears stored
 * logins before each test.
 */
package jp.co.weltalin.yconnect

import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.sso.YJLoginException
import jp.co.weltalin.yconnect.sso.logout.LoginCallback
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenRulesTest : SignInTestSupport() {
    @Before fun setUp() = setUpServer()
    @After fun tearDown() = tearDownServer()

    @Test
    fun refreshTokenJob_dueTokenIsRefreshedAndKeepsRefreshToken() {
        // An access token expiring in 30 seconds counts as due, unlike the one valid for 3600
        // seconds below.
        storeLogin("yid1", expiration = now + 30)
        server.enqueue(MockResponse().setBody("""{"access_token":"AT2","expires_in":3600,"id_token":"${jwt("yid1", now + 3600)}"}"""))

        assertEquals("AT2", manager.refreshCurrentAccessToken(context))

        // The refresh grant sends the stored refresh token. The response has no refresh_token, so
        // the stored one is kept.
        assertTrue(server.takeRequest().body.readUtf8().contains("grant_type=refresh_token&refresh_token=RT-yid1"))
        assertEquals("AT2", manager.getAccessToken(context))
        assertEquals("RT-yid1", manager.getRefreshToken(context))
    }

    @Test
    fun refreshWithANewRefreshToken_savesIt() {
        storeLogin("yid1", expiration = now + 30)
        server.enqueue(MockResponse().setBody("""{"access_token":"AT2","expires_in":3600,"refresh_token":"RT2","id_token":"${jwt("yid1", now + 3600)}"}"""))

        assertEquals("AT2", manager.refreshCurrentAccessToken(context))

        assertEquals("RT2", manager.getRefreshToken(context))
    }

    @Test
    fun tokenNotDue_isReturnedWithoutServer() {
        storeLogin("yid1", expiration = now + 3600)
        assertEquals("AT-yid1", manager.refreshCurrentAccessToken(context))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun invalidGrant_needsLoginAgain() {
        storeLogin("yid1", expiration = now)
        // invalid_grant is thrown as needing sign-in again, and the stored access token stays
        // unchanged.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"error":"invalid_grant","error_description":"expired"}"""))
        try {
            manager.refreshCurrentAccessToken(context)
            fail()
        } catch (e: RefreshTokenException) {
            assertTrue(e.requiresReauthentication())
        }
        assertEquals("AT-yid1", manager.getAccessToken(context))
    }

    @Test
    fun endedSession_isLoggedOutAndRefreshFailsWithoutSaving() {
        // A session end in the past makes the account logged out. The refresh then fails with
        // expired_idToken even though the server would answer, and nothing is saved.
        storeLogin("yid1", expiration = now, sessionEnd = now - 1)
        assertFalse(YJLoginManager.isLoggedIn(context))
        server.enqueue(MockResponse().setBody("""{"access_token":"AT2","expires_in":3600,"id_token":"${jwt("yid1", now + 3600)}"}"""))
        try {
            manager.refreshCurrentAccessToken(context)
            fail()
        } catch (e: RefreshTokenException) {
            assertEquals("expired_idToken", e.error)
        }
        assertEquals("AT-yid1", manager.getAccessToken(context))
    }

    @Test
    fun refusedUserInfoToken_isThrown() {
        // A 401 from the user info endpoint becomes RefreshTokenException with "invalid_token".
        server.enqueue(MockResponse().setResponseCode(401))
        try {
            manager.fetchUserInfo("AT-yid1")
            fail()
        } catch (e: RefreshTokenException) {
            assertEquals("invalid_token", e.error)
        }
    }

    @Test
    fun loggedOut_refreshGivesNull() {
        // Without a stored login, the result is null and no exception is thrown.
        assertNull(manager.refreshCurrentAccessToken(context))
    }

    @Test
    fun deleteStoredId_otherAccountGoesCurrentStays() {
        storeLogin("yid1")
        storeLogin("yid2")
        var ok = false
        // The id is passed in upper case, so matching it to the stored "yid1" does not depend on
        // case.
        manager.logoutYid(context, "YID1", object : LoginCallback {
            override fun onSuccess() { ok = true }
            override fun onFailure() = fail()
        })
        assertTrue(ok)
        assertEquals(listOf("yid2"), LoginDataManager.getInstance().getYidList(context))
        // yid2 was stored last and is the current account, so removing yid1 does not change it.
        assertEquals("yid2", manager.getCurrentYid(context))
        assertTrue(YJLoginManager.isLoggedInWithAccount(context))
    }

    @Test
    fun oldDataVersion_isWipedWithError() {
        storeLogin("yid1")
        // Stored data version 1 makes the check throw "update_error" and clears the stored login.
        LoginDataManager.getInstance().setDataVersion(context, 1)
        try {
            manager.isDataUpdateRequired(context)
            fail()
        } catch (e: YJLoginException) {
            assertEquals("update_error", e.errorCode)
        }
        assertFalse(YJLoginManager.isLoggedIn(context))
    }
}
