/*
 * Sends API calls through a shared client that adds the current bearer token to each request and,
 * on a 401, refreshes the token and repeats the call once.
 */
package obtenia.bj

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

val DynamicAuthPlugin: ClientPlugin<Unit> =
        createClientPlugin("DynamicAuth") {
            // Reads the token at send time, so a refreshed token is used by the next request; with
            // no token the request goes out without Authorization.
            onRequest { request, _ ->
                val token = SettingsManager.accessToken
                if (token != null) {
                    request.headers.set(HttpHeaders.Authorization, "Bearer $token")
                }
            }
        }

object ApiClient {
    val rawClient: HttpClient by lazy { ApiClientBuilder.buildRaw() }

    val client: HttpClient by lazy { ApiClientBuilder.buildAuthenticated() }

    suspend fun <T> callWithAuthRetry(block: suspend (HttpClient) -> T): T {
        // Check if we should proactively refresh based on expiry
        if (SettingsManager.isAccessTokenExpiringSoon()) {
            AuthManager.refreshToken()
        }

        return try {
            block(client)
        } catch (e: ClientRequestException) {
            if (e.response.status == HttpStatusCode.Unauthorized) {
                // There is only one retry: a second 401 from block propagates, so block must be
                // safe to run twice.
                if (AuthManager.refreshToken()) {
                    // The dynamic plugin will automatically pick up the new token from settings
                    block(client)
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
