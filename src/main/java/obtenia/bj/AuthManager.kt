/*
 * Obtains, rotates and discards the session tokens held in SettingsManager by posting form bodies
 * with the device id header through ApiClient.rawClient. Login and refresh write the same four
 * fields: both tokens and their expiry times, converted to epoch milliseconds. Refresh runs under
 * a mutex, and logout clears stored auth whatever the server answers.
 */
package obtenia.bj

import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Instant

object AuthManager {
    /**
     * Lets only one refresh run at a time, so a second caller reads the token the first one
     * stored.
     */
    private val refreshMutex = Mutex()

    /**
     * A thrown error, a non-OK status or a body that fails to parse becomes a failed Result
     * instead of propagating.
     */
    suspend fun login(email: String, password: String): Result<Unit> = runCatching {
        val response = ApiClient.rawClient.post("/api/auth/login/") {
            header("X-Device-ID", SettingsManager.deviceId)
            setBody(
                FormDataContent(
                    Parameters.build {
                        append("email", email)
                        append("password", password)
                    }
                )
            )
        }
        if (response.status != HttpStatusCode.OK) {
            error("Login failed: ${response.status}")
        }
        val loginResp = response.body<LoginResponse>()
        SettingsManager.accessToken = loginResp.accessToken
        SettingsManager.refreshToken = loginResp.refreshToken
        SettingsManager.accessTokenExpiresAt = parseIsoToEpochMillis(loginResp.accessTokenExpiresAt)
        SettingsManager.refreshTokenExpiresAt = parseIsoToEpochMillis(loginResp.refreshTokenExpiresAt)
        SettingsManager.email = loginResp.user.email
    }

    /**
     * Instant.parse throws on text it cannot read, and that error reaches the caller.
     */
    private fun parseIsoToEpochMillis(isoString: String): Long {
        return Instant.parse(isoString).toEpochMilliseconds()
    }

    /**
     * True only when the server accepted the refresh and the new tokens were stored.
     */
    suspend fun refreshToken(): Boolean {
        return refreshMutex.withLock {
            val currentRefreshToken = SettingsManager.refreshToken
            // No stored token, so there is nothing to send.
            if (currentRefreshToken == null) {
                return@withLock false
            }

            try {
                val response = ApiClient.rawClient.post("/api/auth/refresh/") {
                    // A refused refresh comes back as a reply, not a throw, so it reaches clearAuth().
                    expectSuccess = false
                    header("X-Device-ID", SettingsManager.deviceId)
                    setBody(
                        FormDataContent(
                            Parameters.build {
                                append("refresh_token", currentRefreshToken)
                            }
                        )
                    )
                }

                if (response.status == HttpStatusCode.OK) {
                    val refreshResp = response.body<RefreshResponse>()
                    SettingsManager.accessToken = refreshResp.accessToken
                    SettingsManager.refreshToken = refreshResp.refreshToken
                    SettingsManager.accessTokenExpiresAt = parseIsoToEpochMillis(refreshResp.accessTokenExpiresAt)
                    SettingsManager.refreshTokenExpiresAt = parseIsoToEpochMillis(refreshResp.refreshTokenExpiresAt)
                    true
                } else {
                    // The refused token cannot be used again, so all stored auth is dropped.
                    SettingsManager.clearAuth()
                    false
                }
            } catch (e: Throwable) {
                false
            }
        }
    }

    suspend fun logout() {
        val currentRefreshToken = SettingsManager.refreshToken
        // With no token there is no session to end on the server.
        if (!currentRefreshToken.isNullOrBlank()) {
            try {
                ApiClient.rawClient.post("/api/auth/logout/") {
                    header("X-Device-ID", SettingsManager.deviceId)
                    setBody(
                        FormDataContent(
                            Parameters.build {
                                append("refresh_token", currentRefreshToken)
                            }
                        )
                    )
                }
            } catch (e: Throwable) {
                // Ignore errors on logout
            }
        }
        // Reached even when the server call failed, so the local sign-out still happens.
        SettingsManager.clearAuth()
    }
}
