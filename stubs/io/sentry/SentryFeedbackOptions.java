/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): texts of the user feedback form. */
package io.sentry;

public final class SentryFeedbackOptions {
    /** Label of the screenshot button once a screenshot is attached. */
    public CharSequence u = "Screenshot attached";
    /** Toast shown when the picked screenshot is too large. */
    public CharSequence v = "The screenshot is too large";
}
