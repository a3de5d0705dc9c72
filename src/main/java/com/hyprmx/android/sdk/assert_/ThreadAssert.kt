package com.hyprmx.android.sdk.assert_

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

/**
 * Checks that code runs on the thread it expects, reporting violations.
 */
interface ThreadAssert {
    fun setClientErrorController(clientErrorController: ClientErrorControllerIf)

    fun runningOnMainThread()

    fun runningOnBackgroundThread()

    fun shouldNeverBeCalled(message: String?)
}
