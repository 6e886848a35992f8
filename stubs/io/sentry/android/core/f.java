/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): what the feedback form's screenshot picker captured: the dialog o, the options p and the button q. */
package io.sentry.android.core;

public final class f {
    public final Object o;
    public final Object p;
    public final Object q;

    public f(Object o, Object p, Object q) {
        this.o = o;
        this.p = p;
        this.q = q;
    }
}
