/*
 * Exposes the app's default shared preferences to a JavaScript engine under the name
 * HYPRSharedDataController. Script reads a value as JSON through getSharedValue, or registers a
 * listener object name for a key through monitorSharedValue. When a watched key changes, the
 * change callback evaluates script calling that object's onValueChanged with the key and new
 * value. clear drops all listeners and unregisters the change callback.
 */
package app.mraid.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.webkit.JavascriptInterface
import app.core.SessionResources
import app.core.WebViewEngine
import com.hyprmx.android.sdk.assert_.ThreadAssert
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject
import java.util.Collections
import kotlin.coroutines.CoroutineContext

class PreferencesController(
    appContext: Context,
    private val jsEngine: SessionResources,
    scope: CoroutineScope,
    private val assert: ThreadAssert
) : PreferenceController,
    SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope {
    private val scope = scope + CoroutineName("PreferencesController")
    /**
     * Loaded on first use; on API N and above it opens the same default preferences file by name
     * in private mode.
     */
    internal val preferences by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(appContext),
                Context.MODE_PRIVATE
            )
        } else {
            PreferenceManager.getDefaultSharedPreferences(appContext)
        }
    }

    /**
     * Maps a preference key to the JS object name to notify; a later monitorSharedValue for the
     * same key replaces the earlier name.
     */
    val listeners: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

    init {
        (jsEngine as WebViewEngine).addJavascriptInterface(this, "HYPRSharedDataController")
        // Registration runs on the Default dispatcher, so the first load of the lazy preferences
        // happens there too.
        launch(Dispatchers.Default) {
            preferences.registerOnSharedPreferenceChangeListener(this@PreferencesController)
        }
    }

    override fun clear() {
        listeners.clear()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    @JavascriptInterface
    /**
     * @param key The name of the value to get from shared preferences.
     * @return A JSON encoded value.
     */
    fun getSharedValue(key: String): String {
        assert.runningOnBackgroundThread()
        val jsonObject = JSONObject()
        // The stored type picks the typed getter. A missing key or any other type gives null, and
        // JSONObject.put with null removes the entry, so the result is "{}"; an Int 5 gives
        // {"value":5}.
        val value = when (preferences.all[key]) {
            is Boolean -> preferences.getBoolean(key, false)
            is String -> preferences.getString(key, "")
            is Int -> preferences.getInt(key, 0)
            is Float -> preferences.getFloat(key, 0f)
            is Long -> preferences.getLong(key, 0)
            else -> null
        }

        jsonObject.put("value", value)

        return jsonObject.toString()
    }

    @JavascriptInterface
    fun monitorSharedValue(listener: String, key: String) {
        listeners[key] = listener
    }

    /**
     * Triggers when a value in shared preferences is updated.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (listeners.containsKey(key) && preferences != null) {
            val value = preferences.all[key]
            val response = JSONObject()
            response.put("key", key)
            response.put("value", value)
            val responseString = response.toString()

            launch {
                // For listener "foo", key "k" and value true, this runs
                // foo.onValueChanged({"key":"k","value":true});
                jsEngine.evaluate("${listeners[key]}.onValueChanged($responseString);")
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
