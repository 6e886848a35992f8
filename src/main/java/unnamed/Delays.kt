/*
 * Suspends the caller for the given milliseconds without blocking its thread.
 */
package unnamed

import kotlinx.coroutines.delay

object Delays {
    suspend fun wait(millis: Long) = delay(millis)
}
