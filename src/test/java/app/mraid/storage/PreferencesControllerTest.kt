/*
 * Tests the two storage bridges the script uses. One is a watch on a shared-preference key that
 * calls a named script object when the value changes. The other is a key-value store with a
 * default for ad_id_opted_out.
 */
package app.mraid.storage

import android.preference.PreferenceManager
import app.testing.LocalServer
import app.testing.Start
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PreferencesControllerTest {
    private val server = LocalServer()
    private val start = Start()

    @After
    fun tearDown() = server.close()

    @Test
    fun sharedPreferenceChangeReachesTheWatchingScriptObject() {
        val shared = start.bridge("HYPRSharedDataController") as PreferencesController
        val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        shared.monitorSharedValue("watcher", "IABTCF_TCString")
        var n = 0
        // Keeps writing a new value until the change callback reaches the script, or stops if a
        // write fails; n counts the writes, so the callback must carry the last value written.
        Start.idleUntil {
            start.lastScript()?.startsWith("watcher.onValueChanged(") == true ||
                !preferences.edit().putString("IABTCF_TCString", "v${++n}").commit()
        }
        assertEquals("watcher.onValueChanged({\"key\":\"IABTCF_TCString\",\"value\":\"v$n\"});", start.lastScript())

        var read = ""
        // Read from a separate thread; the value comes back wrapped in a JSON object.
        thread { read = shared.getSharedValue("IABTCF_TCString") }.join()
        assertEquals("{\"value\":\"v$n\"}", read)
    }

    @Test
    fun localStorageRoundTrip() {
        val storage = start.bridge("hyprMXLocalStorage") as LocalStorageBridge
        // An unset key reads as null, while ad_id_opted_out reads as "false" before anything is
        // set.
        assertEquals("false", storage.getItem("ad_id_opted_out"))
        assertNull(storage.getItem("k"))
        storage.setItem("k", "v")
        assertEquals("v", storage.getItem("k"))
    }
}
