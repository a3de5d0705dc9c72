/*
 * Checks thread expectations by comparing the current thread with the main looper's thread. A
 * failed check, and any call to shouldNeverBeCalled, is logged. Once setClientErrorController has
 * supplied a controller, it is also sent there with severity 4; before that it is only logged.
 */
package com.hyprmx.android.sdk.assert_

import android.os.Looper
import app.bridge.ErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Compares the current thread with the main looper's thread; a violation is logged and reported
 * through the client error controller once one is set.
 */
class DefaultThreadAssert : ThreadAssert {
    /**
     * Volatile because the checks can run on any thread, while the controller may be set from
     * another thread.
     */
    @Volatile
    private var clientErrorController: ClientErrorControllerIf? = null

    override fun setClientErrorController(clientErrorController: ClientErrorControllerIf) {
        this.clientErrorController = clientErrorController
    }

    override fun runningOnMainThread() {
        if (!isMainThread()) {
            report(ErrorType.HYPRErrorTypeSDKInternalError, "Expected to run on the main thread, but ran on ${Thread.currentThread().name}")
        }
    }

    override fun runningOnBackgroundThread() {
        if (isMainThread()) {
            report(ErrorType.HYPRErrorTypeSDKInternalError, "Expected to run on a background thread, but ran on the main thread")
        }
    }

    override fun shouldNeverBeCalled(message: String?) {
        report(ErrorType.HYPRErrorTypeShouldNeverHappen, message ?: "shouldNeverBeCalled")
    }

    /**
     * If there is no main looper, null is compared with the current thread, and the check counts
     * as not main.
     */
    private fun isMainThread() = Looper.getMainLooper()?.thread == Thread.currentThread()

    private fun report(type: ErrorType, message: String) {
        HyprMXLog.e(message)
        clientErrorController?.sendClientError(type, message, 4)
    }
}
