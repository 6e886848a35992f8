/*
 * Runs one of several small deferred actions chosen by switchId, casting receiver and argument to
 * the types that branch expects. The actions are releasing a listener or the shared network
 * callback, starting work and scheduling it, probing audio format support, building a JSON alias
 * map, opening a file descriptor, or passing a result or error to a callback. All fields are
 * read-only vals. A receiver or argument of the wrong type for the chosen id throws
 * ClassCastException only when invoke runs, not at construction.
 */
package unnamed

import android.content.ContentResolver
import android.net.ConnectivityManager
import android.net.Uri
import androidx.work.impl.WorkDatabase
import com.beldevex.plezy.PlezyActivity
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.Json

public class BranchFunction0(
    val receiver: Any?,
    val switchId: Int,
    val argument: Any?
) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (switchId) {
        0 -> {
            val job = receiver as TaskDownloadJob
            val record = argument as TaskDownloadRecord
            val tracker = job.tracker
            // Holding the lock makes the removal and the empty check one step, so no other holder
            // of the lock can change the list between them.
            synchronized(tracker.lock) {
                // stopTracking runs only when this record was present and was the last listener,
                // so removing an absent record never stops tracking, even when the list is already
                // empty.
                if (tracker.listeners.remove(record) && tracker.listeners.isEmpty()) {
                    tracker.stopTracking()
                }
            }
            Unit
        }
        1 -> {
            val starter = receiver as WorkStarter
            val workSpecId = argument as UUID
            val db = starter.workDatabase
            // The work-start steps run in one database transaction, and scheduling happens only
            // after runInTransaction returns, so the schedulers run after that transaction has
            // finished.
            db.runInTransaction(BranchRunnable(starter, 11, workSpecId))
            SchedulerHelper.schedule(starter.processor, db, starter.schedulers)
            Unit
        }
        2 -> {
            val holder = receiver as UriHolder
            val uri = argument as Ref.ObjectRef<*>
            // The ref's element may be null, and it is passed on as a nullable Uri together with
            // the holder's target.
            holder.body(holder.target, uri.element as Uri?)
            Unit
        }
        3 -> {
            val helper = receiver as AudioSupportHelper
            val mimeType = argument as String
            val activity = helper.activity
            var supported = true
            // A DTS-HD type that AudioFormats reports as supported returns true with no probe, and
            // every other type is probed; for example, "audio/vnd.dts.hd" on a device without
            // support falls through to the probe like any other type.
            if (mimeType != "audio/vnd.dts.hd" || !AudioFormats.supportsDtsHd(activity)) {
                val attrs = AudioAttrs(3)
                try {
                    val renderers = AudioRenderer.create(activity, attrs, null, AudioRenderer.defaultSink)
                    val builder = FormatBuilder()
                    builder.mimeType = MimeUtils.normalize(mimeType)
                    // The probe asks about 6 channels at 48000 Hz, so support is judged for that
                    // layout only.
                    builder.channelCount = 6
                    builder.sampleRate = 48000
                    val format = AudioFormatRequest(builder)
                    // A null answer from querySupport, or any exception while creating renderers
                    // or querying, marks the type unsupported.
                    if (renderers.querySupport(format, attrs) == null) {
                        supported = false
                    }
                } catch (e: Exception) {
                    supported = false
                }
            }
            supported
        }
        4 -> {
            val descriptor = receiver as SerialDescriptorArray
            val json = argument as Json
            val builder = LinkedHashMap<String, Int>()
            JsonNamesSupport.checkNaming(json, descriptor)
            for (i in 0 until descriptor.elementCount()) {
                // singleOrNull yields null when an element has no names annotation or more than
                // one, so such elements add no aliases.
                val annotation = descriptor.annotationsAt(i)
                    .filterIsInstance<NamesAnnotation>()
                    .singleOrNull()
                annotation?.names?.forEach { alias ->
                    val readableEntity = if (descriptor.kind() == TypeConstants.ENUM)
                        "enum value"
                    else
                        "property"
                    // Each alias maps to the index of the first element that claimed it, and any
                    // repeat throws. For example, if element 0 names "a" and "b" and element 2
                    // names "b", element 2 throws and the message names elements 2 and 0.
                    if (builder.containsKey(alias)) {
                        throw DuplicateNameException(
                            "The suggested name '$alias' for $readableEntity ${descriptor.elementName(i)} is already one of the names for $readableEntity " +
                                    "${descriptor.elementName(builder.getValue(alias))} in $descriptor"
                        )
                    }
                    builder[alias] = i
                }
            }
            // When no element declares an alias, an empty map is returned instead of the builder.
            if (builder.isEmpty()) emptyMap<String, Int>() else builder
        }
        // A null from openFileDescriptor gives null. Otherwise detachFd hands back the raw
        // descriptor int, which the caller then owns and must close.
        5 -> {
            (receiver as ContentResolver)
                .openFileDescriptor(Uri.parse(argument as String), "r")
                ?.detachFd()
        }
        6 -> {
            val callback = receiver as ((Result<Unit>) -> Unit)?
            val error = argument as Exception
            // With a null callback the error is dropped.
            callback?.invoke(Result.failure(error))
            Unit
        }
        7 -> {
            (receiver as MapConsumer).invoke(argument as Map<*, *>)
            Unit
        }
        8 -> {
            val player = receiver as MpvPlayerCore
            val onResult = argument as ((Result<Unit>) -> Unit)?
            val result: Result<Unit> =
                if (player.released || !player.coreInitialized || !PrefsHelper.isActive(player.handle)) {
                    // The checks run in order and stop at the first that holds: a released player,
                    // an uninitialized core, or an inactive handle each give a
                    // CancellationException failure.
                    Result.failure(CancellationException("MPV core unavailable"))
                } else {
                    Result.success(Unit)
                }
            onResult?.invoke(result)
            Unit
        }
        9 -> {
            (receiver as io.flutter.plugin.common.a)
                .b(null, "OPEN_FAILED", "Failed to open file descriptor for " + (argument as String))
            Unit
        }
        10 -> {
            (receiver as io.flutter.plugin.common.a)
                .b(null, "OPEN_FAILED", (argument as Exception).message)
            Unit
        }
        11 -> {
            val resultHolder = receiver as ResultHolder
            val data = argument as LinkedHashMap<*, *>
            (resultHolder.callback as ResultCallback<Any?>?)?.onResult(data)
            Unit
        }
        12 -> {
            receiver as PlezyActivity
            val recorder = argument as TestRecorder
            PlezyActivity.initLock
            recorder.pause()
            recorder.resume()
            Unit
        }
        13 -> {
            val boundary = receiver as LeadingSurrogateBoundary
            val input = argument as CharSequence
            val matcher = boundary.pattern.matcher(input)
            // The search starts at index 0 of the input.
            MatcherUtils.findNext(matcher, 0, input)
        }
        14 -> {
            val constraint = receiver as NetworkConstraint
            val cm = argument as ConnectivityManager
            synchronized(SharedNetworkCallback.lock) {
                val callbacks = SharedNetworkCallback.callbacks
                // The lock covers the removal, the empty check and the teardown, so the shared
                // callback is unregistered only when the last constraint leaves.
                callbacks.remove(constraint)
                if (callbacks.isEmpty()) {
                    WorkLogger.get().debug(ConstraintTags.TAG, "NetworkRequestConstraintController unregister shared callback")
                    cm.unregisterNetworkCallback(SharedNetworkCallback.callback)
                    // Clearing the manager and the flag leaves the shared state showing no
                    // callback registered.
                    SharedNetworkCallback.connectivityManager = null
                    SharedNetworkCallback.registered = false
                }
            }
            Unit
        }
        else -> {
            // Any id not matched above, including negative ones, lands here.
            val original = receiver as WorkDatabaseAction
            original.invoke(argument as WorkDatabase)
        }
    }
}
