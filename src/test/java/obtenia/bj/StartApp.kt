package obtenia.bj

import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/**
 * The start example, run by the README's start command and not by the plain test run: Robolectric
 * boots the app, the stand-in server holds the demo user, and the given email and password sign in.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() = runBlocking {
        val server = StubServer(mapOf("ann@example.com" to ("secret" to "Ann Example"))).start()
        ApiClientBuilder.isDebug = true
        ApiClientBuilder.serverIp = "127.0.0.1"
        try {
            val result = AuthManager.login(System.getProperty("email", ""), System.getProperty("password", ""))
            println(">>> sign-in: $result, signed in as ${SettingsManager.email}")
            if (result.isFailure) return@runBlocking
            println(">>> authenticated call: " + ApiClient.callWithAuthRetry { it.get("/api/auth/me/").bodyAsText() })
            println(">>> refresh: " + AuthManager.refreshToken())
            AuthManager.logout()
            println(">>> signed out: email=${SettingsManager.email}, token=${SettingsManager.refreshToken}")
        } finally {
            server.stop()
        }
    }
}
