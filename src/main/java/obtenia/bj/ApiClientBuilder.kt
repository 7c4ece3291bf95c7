/*
 * Builds both HTTP clients from one shared setup of JSON bodies, timeouts, logging, and a default
 * base URL and headers; the authenticated client adds DynamicAuthPlugin on top. The mutable flags
 * choose the base URL, and isDebug sets the log level when a client is built.
 */
package obtenia.bj

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object ApiClientBuilder {
    var isAndroid: Boolean = false
    var isDebug: Boolean = false
    var serverIp: String = "10.0.2.2"

    /**
     * Local HTTP on port 8000 is used only when isAndroid and isDebug are both true; every other
     * combination goes to the fixed HTTPS host.
     */
    private fun baseUrl(): String {
        return if (isAndroid && isDebug) "http://$serverIp:8000" else "https://api.example"
    }

    /**
     * Returns the base web application URL.
     */
    fun getWebAppUrl(): String = baseUrl()

    private fun HttpClient.commonClientConfig(): HttpClient =
            config {
                // Makes 4xx and 5xx responses throw, which lets ApiClient.callWithAuthRetry catch
                // a 401 as ClientRequestException.
                expectSuccess = true

                install(HttpTimeout) {
                    requestTimeoutMillis = 30000L
                    connectTimeoutMillis = 15000L
                    socketTimeoutMillis = 30000L
                }

                install(ContentNegotiation) {
                    json(
                            Json {
                                ignoreUnknownKeys = true
                                prettyPrint = true
                                isLenient = true
                            }
                    )
                }

                install(Logging) {
                    level = if (isDebug) LogLevel.ALL else LogLevel.HEADERS
                    // Masks the bearer token in logged headers, even at LogLevel.ALL in debug
                    // builds.
                    sanitizeHeader { header -> header == HttpHeaders.Authorization }
                    logger =
                            object : Logger {
                                override fun log(message: String) {
                                    println(message)
                                }
                            }
                }

                defaultRequest {
                    url(baseUrl())
                    header("X-Mobile-App", "true")
                    header("X-Device-ID", SettingsManager.deviceId)
                    contentType(ContentType.Application.Json)
                }
            }

    fun buildRaw(): HttpClient = HttpClient().commonClientConfig()

    /**
     * config copies the shared setup into a new client and adds the auth plugin, so rawClient gets
     * no automatic token.
     */
    fun buildAuthenticated(): HttpClient =
            HttpClient().commonClientConfig().config { install(DynamicAuthPlugin) }
}
