/*
 * Pairs a RunnerArgs value with a kind number and holds no logic.
 */
package unnamed

class CoroutineRunner(@JvmField val args: RunnerArgs, @JvmField val kind: Int)
