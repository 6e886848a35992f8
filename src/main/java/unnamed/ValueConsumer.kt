/*
 * Gives java.util.function.Consumer a second name: a callback that takes one value and returns
 * nothing.
 */
package unnamed

typealias ValueConsumer<T> = java.util.function.Consumer<T>
