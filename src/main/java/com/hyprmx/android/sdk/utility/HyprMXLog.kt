package com.hyprmx.android.sdk.utility

import android.content.Context
import android.util.Log
import org.json.JSONArray
import java.util.ArrayDeque

/**
 * Logging for the library through android.util.Log. Every message is also kept in a short history
 * of recent messages, which client error reports attach. Warnings and errors always reach the
 * system log; debug, info and verbose output only when all logging is enabled or the tag is
 * loggable at that level.
 */
object HyprMXLog {
    private const val TAG = "AdSDK"
    private const val MAX_MESSAGES = 100
    private const val MAX_LOG_LENGTH = 4000

    private val recentMessages = ArrayDeque<String>()

    @Volatile
    private var allLoggingEnabled = false

    @JvmStatic
    fun setAllLoggingEnabled(context: Context, enable: Boolean) {
        allLoggingEnabled = enable
        i("All logging ${if (enable) "enabled" else "disabled"} for ${context.packageName}")
    }

    /** The recent messages, oldest first. */
    @JvmStatic
    fun getLoggedMessages(): JSONArray = synchronized(recentMessages) { JSONArray(recentMessages.toList()) }

    @JvmStatic
    fun v(message: String?) = log(Log.VERBOSE, "V", message, null)

    @JvmStatic
    fun d(message: String?) = log(Log.DEBUG, "D", message, null)

    @JvmStatic
    fun i(message: String?) = log(Log.INFO, "I", message, null)

    @JvmStatic
    fun w(message: String?) = log(Log.WARN, "W", message, null)

    @JvmStatic
    fun e(message: String?) = log(Log.ERROR, "E", message, null)

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) = log(Log.ERROR, "E", message, throwable)

    @JvmStatic
    fun e(throwable: Throwable?) = log(Log.ERROR, "E", throwable?.message, throwable)

    /** Writes a message longer than the system log's line limit in consecutive pieces. */
    @JvmStatic
    fun longDebugLog(tag: String, message: String) {
        remember("D", "$tag: $message")
        if (!isEnabled(Log.DEBUG)) return
        var start = 0
        while (start < message.length) {
            val end = minOf(start + MAX_LOG_LENGTH, message.length)
            Log.d(tag, message.substring(start, end))
            start = end
        }
    }

    private fun isEnabled(priority: Int) =
        priority >= Log.WARN || allLoggingEnabled || Log.isLoggable(TAG, priority)

    private fun remember(level: String, message: String?) {
        synchronized(recentMessages) {
            if (recentMessages.size >= MAX_MESSAGES) recentMessages.removeFirst()
            recentMessages.addLast("$level/$message")
        }
    }

    private fun log(priority: Int, level: String, message: String?, throwable: Throwable?) {
        val text = message ?: ""
        remember(level, if (throwable != null) "$text $throwable" else text)
        if (!isEnabled(priority)) return
        if (throwable != null) Log.println(priority, TAG, text + "\n" + Log.getStackTraceString(throwable))
        else Log.println(priority, TAG, text)
    }
}
