/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): throwable helpers. */
package io.sentry.util;

public final class a {
    private a() {
    }

    /** Rethrows what no caller may swallow (the VM running out of memory or breaking down). */
    public static void r(Throwable error) {
        if (error instanceof VirtualMachineError) {
            throw (VirtualMachineError) error;
        }
    }
}
