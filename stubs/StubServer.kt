// Stand-in for the app's auth server, which is not part of this project: a small HTTP server on
// 127.0.0.1 that signs in the users it is given and issues, rotates and revokes random tokens.
// The tests and the start example run it in-process.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** [users] maps each email to its password and full name. */
class StubServer(private val users: Map<String, Pair<String, String>>, port: Int = 8000) {
    private class Grant(val email: String, val expiresAt: Instant)

    private val accessTokens = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/api/auth/login/") { ex ->
            val form = form(ex)
            val email = form["email"]
            val user = users[email]
            if (email == null || user == null || user.first != form["password"]) reply(ex, 401)
            else reply(ex, 200, issue(email, withUser = true))
        }
        server.createContext("/api/auth/refresh/") { ex ->
            // remove() makes a refresh token single-use.
            val grant = form(ex)["refresh_token"]?.let { refreshTokens.remove(it) }
            if (grant == null || grant.expiresAt < Instant.now()) reply(ex, 401)
            else reply(ex, 200, issue(grant.email, withUser = false))
        }
        server.createContext("/api/auth/logout/") { ex ->
            form(ex)["refresh_token"]?.let { refreshTokens.remove(it) }
            reply(ex, 200, buildJsonObject {})
        }
        server.createContext("/api/auth/me/") { ex ->
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val grant = token?.let { accessTokens[it] }
            if (grant == null || grant.expiresAt < Instant.now()) reply(ex, 401)
            else reply(ex, 200, userJson(grant.email))
        }
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun issue(email: String, withUser: Boolean): JsonObject {
        val now = Instant.now()
        val access = Grant(email, now + Duration.ofMinutes(15))
        val refresh = Grant(email, now + Duration.ofDays(30))
        val accessToken = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = access
        refreshTokens[refreshToken] = refresh
        return buildJsonObject {
            put("access_token", accessToken)
            put("refresh_token", refreshToken)
            put("access_token_expires_at", access.expiresAt.toString())
            put("refresh_token_expires_at", refresh.expiresAt.toString())
            if (withUser) put("user", userJson(email))
        }
    }

    private fun userJson(email: String) = buildJsonObject {
        put("email", email)
        put("full_name", users.getValue(email).second)
    }

    private fun form(ex: HttpExchange): Map<String, String> =
        ex.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun reply(ex: HttpExchange, status: Int, body: JsonObject? = null) {
        val bytes = (body ?: buildJsonObject { put("detail", "unauthorized") }).toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
