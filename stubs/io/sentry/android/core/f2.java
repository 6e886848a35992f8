/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the user feedback dialog; w is the screenshot attached to it. */
package io.sentry.android.core;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import io.sentry.SentryFeedbackOptions;

public final class f2 extends Dialog {
    public final SentryFeedbackOptions s;
    public Uri w;

    public f2(Context context, SentryFeedbackOptions s) {
        super(context);
        this.s = s;
    }
}
