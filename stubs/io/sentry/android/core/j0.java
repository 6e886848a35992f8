/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the feedback dialog's shared state; r is true while a dialog shows. */
package io.sentry.android.core;

public final class j0 {
    public static final j0 s = new j0();

    public volatile Boolean r;
}
