/*
 * Drives AuthManager and ApiClient against the in-process StubServer on its default port 8000. The
 * client is pointed there by the debug flag and 127.0.0.1. The tests check what each sign-in,
 * refresh and sign-out leaves in SettingsManager, and when an authenticated call refreshes.
 */
package obtenia.bj

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private var server: StubServer? = StubServer(mapOf("ann@example.com" to ("secret" to "Ann Example"))).start()

    @Before
    fun pointAtThisMachine() {
        ApiClientBuilder.isDebug = true
        ApiClientBuilder.serverIp = "127.0.0.1"
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun login() = runBlocking { AuthManager.login("ann@example.com", "secret") }

    /**
     * The stub answers 200 with the user only for a live access token in the Bearer header, and
     * 401 otherwise.
     */
    private fun me(): HttpResponse = runBlocking { ApiClient.callWithAuthRetry { it.get("/api/auth/me/") } }

    private fun stopServerNow() {
        server?.stop()
        server = null
    }

    @Test
    fun signInStoresTheSessionAndAWrongPasswordStoresNothing() {
        assertTrue(runBlocking { AuthManager.login("ann@example.com", "wrong") }.isFailure)
        assertNull(SettingsManager.accessToken)
        assertNull(SettingsManager.email)

        assertTrue(login().isSuccess)
        assertEquals("ann@example.com", SettingsManager.email)
        assertTrue(SettingsManager.refreshToken != null)
        val now = System.currentTimeMillis()
        // The stub grants 15 minutes, counted from its own clock just before this line. So the
        // stored epoch milliseconds fall in now+840000..now+900000, and the 14-minute floor allows
        // for the delay.
        assertTrue(SettingsManager.accessTokenExpiresAt in now + 14 * 60_000..now + 15 * 60_000)
        // 29L keeps the product in Long: 29*24*3600000 = 2505600000, which overflows an Int.
        assertTrue(SettingsManager.refreshTokenExpiresAt > now + 29L * 24 * 3600_000)
    }

    @Test
    fun authenticatedCallRefreshesOnceOn401AndBeforeExpiry() {
        login()
        val response = me()
        // response.call.request is the request as sent, so these assertions check the headers
        // ApiClient added.
        assertEquals("Bearer ${SettingsManager.accessToken}", response.call.request.headers["Authorization"])
        assertEquals("true", response.call.request.headers["X-Mobile-App"])
        assertEquals(SettingsManager.deviceId, response.call.request.headers["X-Device-ID"])

        val refreshBefore = SettingsManager.refreshToken
        // The stub knows no token "stale" and returns 401. A correct body and a rotated refresh
        // token mean the call refreshed and sent the request again.
        SettingsManager.accessToken = "stale"
        assertEquals(UserInfo("ann@example.com", "Ann Example"), runBlocking { me().body<UserInfo>() })
        assertNotEquals(refreshBefore, SettingsManager.refreshToken)

        val refreshAfter = SettingsManager.refreshToken
        // The token is still valid on the server, so no 401 can occur. But 10 s left is under
        // SettingsManager's 60 s margin, so the rotation shows a refresh ran before the call.
        SettingsManager.accessTokenExpiresAt = System.currentTimeMillis() + 10_000
        assertEquals(200, me().status.value)
        assertNotEquals(refreshAfter, SettingsManager.refreshToken)
    }

    @Test
    fun refreshRotatesAndARefusedRefreshClearsTheSession() = runBlocking {
        login()
        val old = SettingsManager.refreshToken
        assertTrue(AuthManager.refreshToken())
        assertNotEquals(old, SettingsManager.refreshToken)

        // The stub removed old on its first use, so sending it again gets 401. A refused refresh
        // must then clear the tokens and the email.
        SettingsManager.refreshToken = old
        assertFalse(AuthManager.refreshToken())
        assertNull(SettingsManager.refreshToken)
        assertNull(SettingsManager.accessToken)
        assertNull(SettingsManager.email)
        // With no refresh token stored, refreshing still just returns false.
        assertFalse(AuthManager.refreshToken())
    }

    @Test
    fun refreshWithNoServerKeepsTheTokens() = runBlocking {
        login()
        val token = SettingsManager.refreshToken
        // With no server, the refresh fails to connect instead of getting a 401. Unlike a refusal,
        // this must leave the stored token in place.
        stopServerNow()
        assertFalse(AuthManager.refreshToken())
        assertEquals(token, SettingsManager.refreshToken)
    }

    @Test
    fun signOutRevokesOnTheServerAndClearsEvenWithNoServer() = runBlocking {
        login()
        val token = SettingsManager.refreshToken
        AuthManager.logout()
        assertNull(SettingsManager.refreshToken)
        assertNull(SettingsManager.email)
        // Putting the revoked token back and being refused shows that logout removed it on the
        // server, not just locally.
        SettingsManager.refreshToken = token
        assertFalse(AuthManager.refreshToken())

        login()
        stopServerNow()
        // Even when the logout request cannot reach a server, the local tokens must still be
        // cleared.
        AuthManager.logout()
        assertNull(SettingsManager.accessToken)
        assertNull(SettingsManager.refreshToken)
    }
}
