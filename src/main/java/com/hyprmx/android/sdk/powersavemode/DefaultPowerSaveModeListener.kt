/*
 * Caches the device's power save state and refreshes it from PowerManager each time the system
 * broadcasts a power save mode change; the receiver is registered as soon as the object is built.
 * Readers get the cached value without querying the system again. While a web view is attached,
 * each broadcast launches a coroutine in the given scope that sends the new state to it as a
 * "lowPowerModeChanged" custom event. Detaching drops the handler, so later changes only update
 * the cache, and dispose both detaches and unregisters the receiver that init registered.
 */
package com.hyprmx.android.sdk.powersavemode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.webkit.WebView
import app.bridge.WebViewCustomEventHandler
import app.mraid.listener.MraidWebViewListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Follows the device's power save mode. The script reads it through [isPowerSaveMode]; an attached
 * web view gets a custom event each time it changes.
 */
class DefaultPowerSaveModeListener(
    private val context: Context,
    private val powerManager: PowerManager,
    scope: CoroutineScope
) : BroadcastReceiver(), MraidWebViewListener,
    CoroutineScope by scope + CoroutineName("DefaultPowerSaveModeListener") {

    @Volatile
    private var powerSaveMode = powerManager.isPowerSaveMode
    private var eventHandler: WebViewCustomEventHandler? = null

    init {
        val filter = IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at runtime has to say whether it is exported.
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        powerSaveMode = powerManager.isPowerSaveMode
        HyprMXLog.d("Power save mode changed: $powerSaveMode")
        // The handler is copied to a local once, so a detach during this call cannot null it
        // between the check and the launched coroutine.
        val handler = eventHandler ?: return
        launch {
            handler.sendCustomEvent("lowPowerModeChanged", powerSaveMode.toString())
        }
    }

    override fun isPowerSaveMode(): Boolean = powerSaveMode

    override fun attachWebView(webView: WebView) {
        eventHandler = WebViewCustomEventHandler(webView)
    }

    override fun detachWebView() {
        eventHandler = null
    }

    override fun isWebViewAttached(): Boolean = eventHandler != null

    override fun dispose() {
        detachWebView()
        context.unregisterReceiver(this)
    }
}
