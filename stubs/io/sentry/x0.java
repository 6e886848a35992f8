/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): runs a task function; kind 7 is its use here. */
package io.sentry;

import kotlin.jvm.functions.Function0;

public final class x0 implements Runnable {
    private final Function0<?> task;

    public x0(Function0<?> task, int kind) {
        this.task = task;
    }

    @Override
    public void run() {
        task.invoke();
    }
}
