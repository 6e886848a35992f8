/*
 * Another name for the coroutine context type, used where contexts are switched.
 */
package unnamed

typealias CoroutineContextRef = kotlin.coroutines.CoroutineContext
