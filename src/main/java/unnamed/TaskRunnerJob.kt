/*
 * Suspend body that launches two child coroutines in the given scope: a CopyBlock on
 * BackgroundDispatcher, given input, buffer, output, progress and length, and a TaskBlock monitor.
 * Both receive one shared deferred signal. The body awaits that signal, then joins the copy job
 * and then the monitor job before it returns or throws. Labels mark the resume points: 1 after the
 * await; 2 and 3 after the joins on the normal path; 4 and 5 after the joins once an Exception
 * became TaskStatus.failed; 6 and 7 after the joins before a throwable is rethrown.
 */
package unnamed

import android.util.Log
import java.io.InputStream
import java.io.OutputStream

// Runs the copy and monitor jobs of a task, waits for the completion signal and joins both jobs afterwards;
// an exception marks the task failed.
class TaskRunnerJob(
    @JvmField val task: TransferTask,
    @JvmField val reporter: TaskReporter,
    @JvmField val input: InputStream,
    @JvmField val buffer: ByteArray,
    @JvmField val progress: TransferState,
    @JvmField val output: OutputStream,
    @JvmField val length: Long,
    completion: SuspendContinuation?,
) : SuspendBlock(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * copyJob and monitorJob are nulled as each join starts, so a later resume sees only the jobs
     * that still need joining.
     */
    @JvmField var copyJob: LaunchedTask? = null
    @JvmField var monitorJob: TaskJob? = null
    /**
     * pending holds the awaited outcome for labels 2 and 3, or the throwable to rethrow for labels
     * 6 and 7.
     */
    @JvmField var pending: Any? = null
    @JvmField var status: TaskStatus? = null
    @JvmField var label: Int = 0
    /**
     * Set by create from the scope argument and cleared before each suspension; only state 0 reads
     * it, to launch the jobs.
     */
    @JvmField var scope: Any? = null

    override fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation {
        val job = TaskRunnerJob(task, reporter, input, buffer, progress, output, length, completion)
        job.scope = value
        return job
    }

    override fun invokeSuspend(result: Any?): Any? {
        val scope = this.scope as TaskScope?
        val state = label
        val task = this.task
        val reporter = this.reporter
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        var copy: LaunchedTask? = null
        var monitor: TaskJob? = null
        var outcome: Any? = null
        var error: Exception? = null
        var failure: Throwable? = null
        var taskStatus: TaskStatus? = null
        when (state) {
            0 -> {
                CoreUtils.throwOnFailure(result)
                // The same deferred goes to both child blocks, and the await below waits on it.
                val signal = Deferreds.create()
                try {
                    val defaultDispatcher = DispatcherDefaults.dispatcher
                    copy = CoroutineHelpers.launch(
                        scope,
                        BackgroundDispatcher.INSTANCE,
                        null,
                        CopyBlock(input, buffer, signal, progress, output, reporter, task, length, null),
                        2,
                    )
                    // If launching throws, copy or monitor may still be null; each join below is
                    // skipped for a null job.
                    val launched = CoroutineHelpers.launch(scope, null, null, TaskBlock(reporter, task, signal, null, 5), 3)
                    monitor = launched
                    // The jobs are stored in fields before awaiting, so state 1 can restore them
                    // after resuming.
                    this.scope = null
                    copyJob = copy
                    monitorJob = launched
                    label = 1
                    outcome = signal.await(this)
                    if (outcome === suspended) {
                        return suspended
                    }
                } catch (e: Exception) {
                    // An Exception is later turned into a failed status, while any other Throwable
                    // is kept and rethrown after the joins.
                    error = e
                } catch (e: Throwable) {
                    failure = e
                }
            }
            1 -> {
                monitor = monitorJob
                copy = copyJob
                try {
                    // A failed await surfaces here on resume and follows the same Exception and
                    // Throwable routes as in state 0.
                    CoreUtils.throwOnFailure(result)
                    outcome = result
                } catch (e: Exception) {
                    error = e
                } catch (e: Throwable) {
                    failure = e
                }
            }
            2 -> {
                outcome = pending
                monitor = monitorJob
                // States 2, 4 and 6 resume after the copy join; with copy left null, the code
                // below joins only the monitor.
                CoreUtils.throwOnFailure(result)
            }
            3 -> {
                outcome = pending
                CoreUtils.throwOnFailure(result)
                // States 3, 5 and 7 resume after the monitor join and finish at once with the
                // saved value or throwable.
                return outcome
            }
            4 -> {
                taskStatus = this.status
                monitor = monitorJob
                CoreUtils.throwOnFailure(result)
            }
            5 -> {
                taskStatus = this.status
                CoreUtils.throwOnFailure(result)
                return taskStatus
            }
            6 -> {
                failure = pending as Throwable
                monitor = monitorJob
                CoreUtils.throwOnFailure(result)
            }
            7 -> {
                val thrown = pending as Throwable
                CoreUtils.throwOnFailure(result)
                throw thrown
            }
            else -> {
                io.sentry.c.i("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        if (error != null) {
            // If onFailure itself throws, taskStatus stays unset and that throwable is rethrown
            // after the joins instead.
            try {
                Log.i("TaskRunner", "Exception for taskId " + task.taskId + ": " + error)
                reporter.onFailure(error)
                taskStatus = TaskStatus.failed
            } catch (e: Throwable) {
                failure = e
            }
        }

        // A throwable is rethrown once both jobs have been joined.
        if (failure != null) {
            if (copy != null) {
                this.scope = null
                copyJob = null
                monitorJob = monitor
                pending = failure
                label = 6
                if (JobHelpers.join(copy, this) === suspended) {
                    return suspended
                }
            }
            // With no monitor job, for example when its launch failed, the throwable is rethrown
            // without a second join.
            if (monitor == null) {
                throw failure
            }
            this.scope = null
            copyJob = null
            monitorJob = null
            pending = failure
            label = 7
            if (JobHelpers.join(monitor, this) === suspended) {
                return suspended
            }
            throw failure
        }

        // Failed-status path: it makes the same two joins as the normal path, then returns
        // TaskStatus.failed instead of the awaited outcome.
        if (taskStatus != null) {
            if (copy != null) {
                this.scope = null
                copyJob = null
                monitorJob = monitor
                pending = null
                this.status = taskStatus
                label = 4
                if (JobHelpers.join(copy, this) === suspended) {
                    return suspended
                }
            }
            if (monitor == null) {
                return taskStatus
            }
            this.scope = null
            copyJob = null
            monitorJob = null
            pending = null
            this.status = taskStatus
            label = 5
            if (JobHelpers.join(monitor, this) === suspended) {
                return suspended
            }
            return taskStatus
        }

        // Normal path: join copy, then monitor, then return the value the signal completed with;
        // pending holds it across the suspensions.
        if (copy != null) {
            this.scope = null
            copyJob = null
            monitorJob = monitor
            pending = outcome
            label = 2
            if (JobHelpers.join(copy, this) === suspended) {
                return suspended
            }
        }
        if (monitor == null) {
            return outcome
        }
        this.scope = null
        copyJob = null
        monitorJob = null
        pending = outcome
        label = 3
        if (JobHelpers.join(monitor, this) === suspended) {
            return suspended
        }
        return outcome
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as TaskScope?
        return (create(p2 as SuspendContinuation?, scope) as TaskRunnerJob).invokeSuspend(UnitValue.INSTANCE)
    }
}
