package obtenia.bj

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/** Device id, tokens and their expiry times, kept in SharedPreferences so they outlive a restart. */
object SettingsManager {
    private val prefs: SharedPreferences
        get() = AppContext.get().getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Made once as a random UUID, then kept; clearAuth() leaves it. */
    val deviceId: String
        @Synchronized get() = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }

    var accessToken: String?
        get() = prefs.getString("access_token", null)
        set(value) = prefs.edit().putString("access_token", value).apply()

    var refreshToken: String?
        get() = prefs.getString("refresh_token", null)
        set(value) = prefs.edit().putString("refresh_token", value).apply()

    /** Epoch milliseconds; 0 when none is stored. */
    var accessTokenExpiresAt: Long
        get() = prefs.getLong("access_token_expires_at", 0L)
        set(value) = prefs.edit().putLong("access_token_expires_at", value).apply()

    var refreshTokenExpiresAt: Long
        get() = prefs.getLong("refresh_token_expires_at", 0L)
        set(value) = prefs.edit().putLong("refresh_token_expires_at", value).apply()

    var email: String?
        get() = prefs.getString("email", null)
        set(value) = prefs.edit().putString("email", value).apply()

    /** True when an access token is stored and expires within a minute, or has expired. */
    fun isAccessTokenExpiringSoon(): Boolean =
        accessToken != null && accessTokenExpiresAt - System.currentTimeMillis() < 60_000L

    /** Drops the tokens, their expiry times and the email; keeps the device id. */
    fun clearAuth() {
        prefs.edit()
            .remove("access_token")
            .remove("refresh_token")
            .remove("access_token_expires_at")
            .remove("refresh_token_expires_at")
            .remove("email")
            .apply()
    }
}
