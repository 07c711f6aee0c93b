/*
 * Calls onTokenRefresh on two separate service instances and checks that each logs one debug line
 * under PushNotifService carrying a 36-character token of hex digits and dashes, the same both
 * times.
 */
package obredor.martelothor

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyFirebaseInstanceIdServiceTest {
    @Test
    fun tokenRefreshLogsTheSameDeviceToken() {
        MyFirebaseInstanceIdService().onTokenRefresh()
        MyFirebaseInstanceIdService().onTokenRefresh()
        val logs = ShadowLog.getLogsForTag("PushNotifService")
        assertEquals(listOf(Log.DEBUG, Log.DEBUG), logs.map { it.type })
        // Removing the fixed message prefix leaves only the token to match.
        val token = logs[0].msg.removePrefix("Token perangkat ini: ")
        assertTrue(token.matches(Regex("[0-9a-f-]{36}")))
        assertEquals(logs[0].msg, logs[1].msg)
    }
}
