/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): opens the feedback dialog when the device is shaken. */
package io.sentry.android.core;

import android.app.Activity;

import io.sentry.SentryOptions;

import java.lang.ref.Reference;

public final class FeedbackShakeIntegration {
    /** The activity in front, or null. */
    public volatile Reference<Activity> s;
    /** The options, set once the integration is registered. */
    public volatile SentryOptions q;
    /** Whether shaking opens the dialog. */
    public volatile boolean r;

    /** Whether the activity can no longer show a dialog. */
    public boolean a(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
