/*
 * Holds three values together: an arity, a completion and a kind.
 */
package unnamed

class RunnerArgs(@JvmField val arity: Int, @JvmField val completion: Any?, @JvmField val kind: Int)
