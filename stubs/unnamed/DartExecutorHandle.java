/*
 * Stand-in for the Flutter engine (not served): the Dart executor, which holds the messenger.
 */
package unnamed;

public final class DartExecutorHandle {
    public final Semaphore messenger = new Semaphore();
}
