/*
 * A task failure's type, description and code, such as an HTTP status.
 */
package unnamed

class TaskError(@JvmField val type: FailureType, @JvmField val description: String, @JvmField val code: Int)
