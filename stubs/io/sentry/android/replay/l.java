/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a recorded replay frame. */
package io.sentry.android.replay;

public final class l {
    /** Name of the frame's file in the replay cache. */
    public final String a;
    /** When the frame was taken. */
    public final long b;
    /** The screen shown in the frame. */
    public final String c;

    public l(String a, long b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
