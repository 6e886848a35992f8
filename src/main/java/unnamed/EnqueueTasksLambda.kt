/*
 * Decodes a task list and a parallel metadata list from JSON. It then enqueues each task and
 * returns one Boolean per task in input order. A failure inside one task marks only that task
 * false, while a decoding failure returns an empty list.
 */
package unnamed

import android.util.Log
import io.flutter.plugin.common.MethodCall
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

suspend fun enqueueTasks(plugin: BackgroundDownloaderPlugin, methodCall: MethodCall): List<Boolean> {
	// The cast and the index reads come before the try, so a missing argument throws to the caller
	// instead of producing an empty list.
	val args = methodCall.arguments as List<String>
	val tasksJsonString = args[0]
	val metaDataJsonString = args[1]

	try {
		val tasks: List<Task> = jsonDecoder.decodeFromString(
			ListSerializer(Task.serializer()),
			tasksJsonString
		)
		val listMetaData: List<TaskMeta?> = jsonDecoder.decodeFromString(
			ListSerializer(TaskMeta.serializer().nullable),
			metaDataJsonString
		)

		val successList = mutableListOf<Boolean>()
		tasks.forEachIndexed { index, task ->
			val metaData = listMetaData.getOrNull(index)?.let {
				jsonDecoder.encodeToString(TaskMeta.serializer(), it)
			}

			try {
				try {
					// Building a URL and url-decoding the string only validate it, and both
					// results are discarded.
					URL(task.url)
					URLDecoder.decode(task.url, "UTF-8")
				} catch (e: MalformedURLException) {
					Log.i("BackgroundDownloader", "MalformedURLException for taskId ${task.taskId}")
					successList.add(false)
					return@forEachIndexed
				} catch (e: IllegalArgumentException) {
					Log.i("BackgroundDownloader", "Could not url-decode url for taskId ${task.taskId}")
					successList.add(false)
					return@forEachIndexed
				}

				// If a holding queue exists, the task goes there; otherwise TaskEnqueuer handles
				// it directly.
				val success = if (BackgroundDownloaderPlugin.holdingQueue != null) {
					Log.i("BackgroundDownloader", "Enqueueing task with id ${task.taskId} to the HoldingQueue")
					BackgroundDownloaderPlugin.holdingQueue?.enqueue(
						MediaPlayerHolder(
							plugin.applicationContext,
							task,
							metaData,
							null,
							plugin
						)
					) ?: false
				} else {
					TaskEnqueuer.enqueue(plugin.applicationContext, task, metaData, null, plugin)
				}

				if (success) {
					val prefs = PrefsHelper.getPreferences(plugin.applicationContext)
					// The enqueued status update runs only for tasks that were accepted.
					TaskWorker.processStatusUpdate(
						task,
						TaskStatus.enqueued,
						prefs,
						null,
						null,
						null,
						null,
						null,
						null,
						plugin.applicationContext
					)
				}
				successList.add(success)
			} catch (e: Exception) {
				Log.e("BackgroundDownloader", "Error processing task ${task.taskId}: ${e.message}")
				successList.add(false)
			}
		}
		return successList
	} catch (e: Exception) {
		Log.e("BackgroundDownloader", "Error decoding JSON: ${e.message}")
		return emptyList()
	}
}
