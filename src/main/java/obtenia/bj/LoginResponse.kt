package obtenia.bj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The sign-in reply; the expiry times are ISO-8601 strings. */
@Serializable
data class LoginResponse(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("access_token_expires_at") val accessTokenExpiresAt: String,
    @SerialName("refresh_token_expires_at") val refreshTokenExpiresAt: String,
    val user: UserInfo,
)
