/*
 * Routes many unrelated callback interfaces through one object. Each overridden method casts
 * [target] to the type its call site captured and, where one interface serves several uses,
 * branches on [kind]. The uses include feedback screenshot picking, tracer span handling, shake
 * handling, view matching, scope callbacks, lazy cache creation, caption data, SQLite maintenance
 * and two Flutter method channels. Calls share no state beyond the two fields, so each call site
 * must pair a [kind] with a [target] of the matching type. A mismatch shows up as a
 * ClassCastException when the callback runs.
 */
package unnamed

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.CompositePerformanceCollector
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.SentryFeedbackOptions
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.Session
import io.sentry.TransactionOptions
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.InternalSentrySdk
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryPerformanceProvider
import io.sentry.cache.PersistingScopeObserver
import io.sentry.protocol.SentryId
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.IOException
import java.lang.ref.Reference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Callback shared by many call sites; [kind] selects the behaviour and [target] holds the captured value.
 */
class DispatchCallback(@JvmField val target: Any?, @JvmField val kind: Int) : TimedBufferConsumer, MethodChannel.MethodCallHandler, GuardedSection<Any?>, ResultCallback<Any?>, ViewMatcher, io.sentry.a4, ScopeCallback, io.sentry.android.core.x1, ValueConsumer<Any?>, io.sentry.util.g<Any?>, Scope.IWithPropagationContext {

    // The first argument is not kept.
    constructor(ignored: Any?, kind: Int, target: Any?) : this(target, kind)

    /**
     * A null URI changes nothing. Otherwise the file size is checked against the attachment limit
     * before the URI is accepted.
     */
    override fun onResult(result: Any?) {
        val holder = this.target as io.sentry.android.core.f
        val uri = result as Uri?
        if (uri != null) {
            val dialog = holder.o as io.sentry.android.core.f2
            val options = holder.p as SentryOptions
            val button: TextView = holder.q as Button
            val feedbackOptions: SentryFeedbackOptions = dialog.s
            val contentResolver: ContentResolver = dialog.context.contentResolver
            // Size of the picked file, or -1 when it cannot be determined.
            val size: Long = try {
                // Only the _size column is read. A null cursor, an empty cursor, a missing column
                // and a null value all give -1.
                contentResolver.query(uri, null, null, null, null)?.use { cursor: Cursor ->
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex("_size")
                        if (columnIndex != -1 && !cursor.isNull(columnIndex)) cursor.getLong(columnIndex) else -1L
                    } else {
                        -1L
                    }
                } ?: -1L
            } catch (e: Throwable) {
                io.sentry.util.a.r(e)
                // A failed query is only logged. The size falls back to -1, so the file is
                // accepted here and, as the logged message states, the limit is applied when the
                // feedback is captured.
                options.logger.log(
                    SentryLevel.WARNING,
                    "Unable to determine the size of the selected screenshot, the attachment size limit is applied when the feedback is captured.",
                    e
                )
                -1L
            }
            // An unknown size of -1 never exceeds the limit. For example, a 5,000,000-byte file
            // with a 1,000,000-byte limit is dropped, while a size of -1 always passes.
            if (size > options.maxAttachmentSize) {
                options.logger.log(
                    SentryLevel.WARNING,
                    "Selected screenshot is larger than the maxAttachmentSize of %d bytes, dropping it.",
                    options.maxAttachmentSize
                )
                // A rejected file leaves the dialog's earlier selection and button text as they
                // were; only the toast is shown.
                Toast.makeText(dialog.context, feedbackOptions.v, Toast.LENGTH_SHORT).show()
            } else {
                // Only an accepted file is stored and relabels the button, so the stored URI and
                // the label always change together.
                dialog.w = uri
                button.text = feedbackOptions.u
            }
        }
    }

    override fun accept(value: Any?) {
        (this.target as UpdateListener).onUpdate(value as Update)
    }

    override fun accept(context: PropagationContext) {
        (this.target as IScope).setPropagationContext(PropagationContext())
    }

    /**
     * The span goes to the tracer's collector q when one is set. The tracer's state then decides
     * whether p() or v() is reached.
     */
    override fun b(span: io.sentry.x3) {
        val tracer = this.target as io.sentry.v3
        val collector: CompositePerformanceCollector? = tracer.q
        if (collector != null) {
            collector.b(span)
        }
        val status = tracer.f
        val transactionOptions: TransactionOptions = tracer.r
        if (transactionOptions.g != null) {
            if (transactionOptions.f) {
                // The scan stops at the first child that has neither f set nor a non-null b. That
                // child makes this call return without reaching p().
                val iterator = tracer.c_2.listIterator()
                while (iterator.hasNext()) {
                    val child = iterator.next() as io.sentry.x3
                    if (!child.f && child.b == null) {
                        return
                    }
                }
            }
            tracer.p()
            return
        }
        // This branch is reached only when transactionOptions.g is null; v is called with status.b
        // only when status.a is true.
        if (status.a) {
            tracer.v(status.b, null)
        }
    }

    override fun c() {
        val integration = this.target as FeedbackShakeIntegration
        val activityRef: Reference<*>? = integration.s
        // A missing or cleared Reference gives a null activity, which skips the work below.
        val activity: Activity? = if (activityRef != null) {
            activityRef.get() as Activity?
        } else {
            null
        }
        val dialogShowing: Boolean? = io.sentry.android.core.j0.s.r
        // All conditions must hold: a live activity, q set, r true, a(activity) false and the
        // static flag not true. A null flag counts the same as false. runOnUiThread runs the task
        // at once on the UI thread and posts it from any other thread.
        if (activity != null && integration.q != null && integration.r && !integration.a(activity) && dialogShowing != true) {
            activity.runOnUiThread(UiTask(integration, 12, activity))
        }
    }

    /**
     * Returns true at the first class the view is an instance of, subclasses included. An empty
     * array matches nothing.
     */
    override fun matches(view: View): Boolean {
        val classes = this.target as Array<Class<*>>
        for (c in classes) {
            if (c.isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * Builds a value on demand. Kind 15 returns the options, 20 the serializer, 21 a breadcrumb
     * queue, and any other kind passes a class name and the logger to h.a.
     */
    override fun e(): Any? {
        val value = this.target
        return when (this.kind) {
            15 -> {
                val options = value as io.sentry.a3
                SentryPerformanceProvider.t
                options
            }
            20 -> (value as io.sentry.cache.a).o.serializer
            21 -> {
                val observer = value as PersistingScopeObserver
                PersistingScopeObserver.f
                val options = observer.a
                // A null cache directory means nothing can be written to a file, so the queue
                // falls back to a tape.b built without one.
                val cacheDir = io.sentry.cache.b.b(".scope-cache", options)
                val queue: io.sentry.cache.tape.f
                if (cacheDir == null) {
                    options.logger.log(SentryLevel.INFO, "Cache dir is not set, cannot store in scope cache")
                    queue = io.sentry.cache.tape.b()
                } else {
                    val file = File(cacheDir, "breadcrumbs.json")
                    val fileQueue: io.sentry.cache.tape.i = try {
                        val maxBreadcrumbs = options.maxBreadcrumbs
                        // If the constructor throws after the file is opened, the RandomAccessFile
                        // is closed before the rethrow so the handle is not kept open. Only
                        // IOException reaches the retry below; other throwables leave e().
                        val randomAccessFile = io.sentry.cache.tape.i.r(file, false)
                        try {
                            io.sentry.cache.tape.i(file, randomAccessFile, maxBreadcrumbs, false)
                        } catch (e: Throwable) {
                            randomAccessFile.close()
                            throw e
                        }
                    } catch (e: IOException) {
                        // The file may be corrupt: delete it and try once more.
                        try {
                            // The retry deletes the file first, so breadcrumbs stored in it are
                            // lost. A second IOException is logged, and a fileless tape.b is
                            // returned directly.
                            file.delete()
                            val maxBreadcrumbs = options.maxBreadcrumbs
                            val randomAccessFile = io.sentry.cache.tape.i.r(file, false)
                            try {
                                io.sentry.cache.tape.i(file, randomAccessFile, maxBreadcrumbs, false)
                            } catch (e1: Throwable) {
                                randomAccessFile.close()
                                throw e1
                            }
                        } catch (e1: IOException) {
                            options.logger.log(SentryLevel.ERROR, "Failed to create breadcrumbs queue", e1)
                            return io.sentry.cache.tape.b()
                        }
                    }
                    // The file-backed queue is wrapped together with an r0 built from the
                    // observer.
                    queue = io.sentry.cache.tape.d(fileQueue, io.sentry.r0(observer))
                }
                queue
            }
            else -> io.sentry.util.h.a("androidx.core.app.FrameMetricsAggregator", value as ILogger)
        }
    }

    override fun consume(timeUs: Long, buffer: ParsableBytes) {
        val reader = this.target as CaptionDataReader
        when (this.kind) {
            // Both paths write into the same reader outputs with the same timestamp; only kind 0
            // takes the consume path.
            0 -> CaptionUtil.consume(timeUs, buffer, reader.outputs)
            else -> CaptionUtil.consumeCcData(timeUs, buffer, reader.outputs)
        }
    }

    override fun execute(): Any? {
        val value = this.target
        when (this.kind) {
            // Deleting dropped-event rows and stamping the upload time share one transaction, so
            // both commit or neither does.
            3 -> {
                val eventStore = (value as UploadTasks).eventStore
                val database: SQLiteDatabase = eventStore.getDatabase()
                database.beginTransaction()
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The clock value is appended to the SQL text. For example, a time of 1000
                    // gives "...SET last_metrics_upload_ms=1000".
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.time())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached. An
                    // exception from either statement rolls both back.
                    database.endTransaction()
                }
                return null
            }
            else -> {
                val task = value as PairedTask
                val database: SQLiteDatabase = (task.first as EventStore).getDatabase()
                database.beginTransaction()
                val contexts: ArrayList<EventContext>
                try {
                    // Selects each transport context that has at least one event. distinct
                    // collapses a context with several events into one row.
                    val cursor = database.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    )
                    try {
                        contexts = ArrayList()
                        while (cursor.moveToNext()) {
                            val builder = EventContext.builder()
                            builder.setBackendName(cursor.getString(1))
                            // Column 2 holds a numeric priority code that is mapped back through
                            // PriorityCodes.
                            builder.priority = PriorityCodes.fromCode(cursor.getInt(2))
                            val extras = cursor.getString(3)
                            // Extras are stored as Base64 text. A null column stays null rather
                            // than becoming an empty array.
                            builder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
                            contexts.add(builder.build())
                        }
                    } finally {
                        cursor.close()
                    }
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                // Scheduling runs after the transaction has ended, so the database transaction is
                // not held while each context is scheduled with 1 and false.
                for (context in contexts) {
                    (task.second as EventContextBuilder).schedule(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Kind 1 serves the self-update channel and any other kind the certificates channel. Each
     * matched method replies and returns, unknown names fall through to a(), and any exception is
     * caught and reported through b.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val value = this.target
        when (this.kind) {
            1 -> {
                val channel = value as PackageInstallChannel
                val method = call.method
                val context: Context = channel.context
                try {
                    when (method) {
                        "installApk" -> {
                            // The result object is passed on, so the reply for this method comes
                            // from installApk rather than from here.
                            channel.installApk(call.argument<String>("path"), result)
                            return
                        }
                        "canRequestPackageInstalls" -> {
                            // Below API 26 the answer is always true. From API 26 on it is
                            // whatever canRequestPackageInstalls returns.
                            val allowed: Boolean = if (Build.VERSION.SDK_INT >= 26
                                && !context.packageManager.canRequestPackageInstalls()) false else true
                            result.c(allowed)
                            return
                        }
                        "checkApk" -> {
                            val info = channel.checkApk(call.argument<String>("path"))
                            result.c(info)
                            return
                        }
                        "installerPackage" -> {
                            val packageManager: PackageManager = context.packageManager
                            var installer: String? = null
                            try {
                                // API 30 and later use getInstallSourceInfo; older versions use
                                // getInstallerPackageName. A lookup exception leaves installer
                                // null, and null is the reply.
                                installer = if (Build.VERSION.SDK_INT >= 30)
                                    packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                                else
                                    packageManager.getInstallerPackageName(context.packageName)
                            } catch (e: Exception) {
                                // Installer unknown; answer null.
                            }
                            result.c(installer)
                            return
                        }
                        "openInstallPermissionSettings" -> {
                            val opened = channel.openInstallPermissionSettings()
                            result.c(opened)
                            return
                        }
                    }
                    result.a()
                } catch (e: Exception) {
                    // The exception message may be null; it is passed on as it is, with the code
                    // self_update.
                    Log.w("SelfUpdateChannel", method + " failed", e)
                    val message = e.message
                    result.b(null, "self_update", message)
                }
            }
            else -> {
                val channel = value as UserCertificatesChannel
                if (call.method == "getUserAuthoritiesPem") {
                    // The work runs on a new thread so onMethodCall returns at once. As a daemon,
                    // the thread does not keep the process alive. The BackgroundTask with kind 28
                    // makes the reply.
                    val thread = Thread(
                        BackgroundTask(channel, 28, result),
                        "plezy-user-certificates"
                    )
                    thread.isDaemon = true
                    thread.start()
                } else {
                    result.a()
                }
            }
        }
    }

    /**
     * Kind selects what is read from or written into the scope. Most branches hand the value back
     * through a holder the caller owns.
     */
    override fun run(scope: IScope) {
        val value = this.target
        when (this.kind) {
            9 -> {
                val transaction = value as ITransaction
                scope.withTransaction(TransactionCallback(transaction, 19, scope))
            }
            11 -> InternalSentrySdk.f(value as AtomicReference<Session?>, scope)
            12 -> {
                val startTime: AtomicLong = (value as io.sentry.android.core.d1).o
                // The first non-zero value wins and is never overwritten. A scope without a
                // session leaves the value at 0, so a later call can still set it.
                if (startTime.get() == 0L) {
                    val session: Session? = scope.session
                    if (session != null) {
                        startTime.set(session.o.time)
                    }
                }
            }
            13 -> SentryAndroid.b(value as AtomicBoolean, scope)
            16 -> {
                val listener = value as io.sentry.android.core.internal.gestures.g
                scope.withTransaction(TransactionCallback(listener, 22, scope))
            }
            // Writing into slot 0 of a one-element array lets the caller read the transaction
            // after the callback returns.
            17 -> (value as Array<ITransaction?>)[0] = scope.transaction
            18 -> {
                val ref = value as Ref.ObjectRef<Any?>
                // The breadcrumbs are copied into a new list, so later scope changes do not alter
                // what the caller receives.
                ref.element = ArrayList(scope.breadcrumbs)
            }
            19 -> {
                val strategy: io.sentry.android.replay.capture.d = value as io.sentry.android.replay.capture.n
                scope.replayId = strategy.b()
                val screen = scope.screen
                val screenName = if (screen != null) {
                    // Keeps the text after the last dot, so a.b.MainActivity becomes MainActivity.
                    // A name with no dot is kept whole.
                    screen.substringAfterLast('.')
                } else {
                    null
                }
                val delegate = strategy.m
                // getAndSet swaps the name atomically and returns the old one. A repeated screen
                // name therefore does nothing, and only a change builds the task.
                val previous = delegate.a.getAndSet(screenName)
                if (previous != screenName) {
                    val task = io.sentry.android.replay.capture.a(previous, screenName, delegate.c, 3)
                    val owner = delegate.b
                    val options = owner.a
                    // When threadChecker.c() is true, the task is submitted to e under the name
                    // CaptureStrategy.runInBackground. Otherwise it runs inline, and any throwable
                    // is logged instead of being thrown.
                    if (options.threadChecker.c()) {
                        owner.e.submit(
                            io.sentry.android.replay.util.h(
                                io.sentry.x0(task, 7),
                                "CaptureStrategy.runInBackground"
                            )
                        )
                    } else {
                        try {
                            task.invoke()
                        } catch (e: Throwable) {
                            options.logger.log(
                                SentryLevel.ERROR,
                                "Failed to execute task CaptureStrategy.runInBackground",
                                e
                            )
                        }
                    }
                }
            }
            22 -> {
                val state = value as ReplaySegmentState
                // The value is true exactly when the scope's replay id equals SentryId.EMPTY_ID.
                state.value = scope.replayId == SentryId.EMPTY_ID
            }
            else -> {
                val context = value as PropagationContext
                // Other kinds wrap the scope and the captured context in an h2 and pass it to
                // withPropagationContext.
                scope.withPropagationContext(io.sentry.h2(scope, context, 1))
            }
        }
    }
}
