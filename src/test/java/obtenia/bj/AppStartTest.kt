/*
 * Runs under Robolectric, which creates the App and calls its onCreate before each test. It then
 * checks what onCreate sets up, that the device id is kept, and which server address each pair of
 * build flags selects.
 */
package obtenia.bj

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun bootedAppSetsTheSingletonsGoing() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // assertSame checks identity. AppContext must hold the booted Application itself, because
        // SettingsManager opens its preferences through it.
        assertSame(RuntimeEnvironment.getApplication(), AppContext.get())
        assertTrue(ApiClientBuilder.isAndroid)
    }

    @Test
    fun deviceIdIsMadeOnceAndKept() {
        val id = SettingsManager.deviceId
        assertEquals(id, SettingsManager.deviceId)
        val prefs = AppContext.get().getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertEquals(id, prefs.getString("device_id", null))
        // clearAuth removes only the auth keys, so device_id stays stored and the getter returns
        // it rather than making a new UUID.
        SettingsManager.clearAuth()
        assertEquals(id, SettingsManager.deviceId)
    }

    @Test
    fun serverAddressFollowsTheBuild() {
        // The flags are mutable fields on a process-wide object. Debug on Android should give the
        // local address on port 8000. A release build, or any non-Android client even in debug,
        // should give the fixed https address.
        ApiClientBuilder.serverIp = "127.0.0.1"
        ApiClientBuilder.isDebug = true
        assertEquals("http://127.0.0.1:8000", ApiClientBuilder.getWebAppUrl())
        ApiClientBuilder.isDebug = false
        assertEquals("https://api.example", ApiClientBuilder.getWebAppUrl())
        ApiClientBuilder.isDebug = true
        ApiClientBuilder.isAndroid = false
        assertEquals("https://api.example", ApiClientBuilder.getWebAppUrl())
    }
}
