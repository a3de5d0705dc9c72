/*
 * Runs a task once a timeout passes, on the default dispatcher, under a job that is a supervisor
 * child of the given scope's job, so cancelling that scope also stops any pending timers.
 */
package app.ui.activity.views

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DefaultPageReadyTimer @JvmOverloads constructor(
    scope: CoroutineScope,
    parentJob: Job? = scope.coroutineContext[Job],
    private val job: Job = SupervisorJob(parentJob)
) : Scheduler, CoroutineScope {
    private var isTimerRunning = false

    private val scope = CoroutineScope(
        job + Dispatchers.Default + CoroutineName("PageReadyTimer")
    )

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun schedule(timeout: Long, pageReadyTimeoutListener: Task) {
        launch {
            isTimerRunning = true
            delay(timeout)

            if (isActive) {
                pageReadyTimeoutListener.execute()
            }
            isTimerRunning = false
        }
    }

    /**
     * Cancels every scheduled timer; once the job is cancelled, later schedule calls never run
     * their task.
     */
    override fun cancel() {
        job.cancel()
    }
}
