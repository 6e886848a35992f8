/*
 * A single-method callback that receives one result of type T.
 */
package unnamed

fun interface ResultCallback<T> {
    fun onResult(result: T)
}
