/*
 * Runs work that answers a channel call, off the main thread, by kind. Kind 28 reads the user
 * certificate authorities as PEM text from a UserCertificatesChannel and replies with them.
 */
package unnamed;

import io.flutter.plugin.common.a;

// Work that runs off the main thread and answers a channel call; kind selects it.
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;
    public final a result;

    public BackgroundTask(Object target, int kind, a result) {
        this.target = target;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 28:
                try {
                    result.c(((UserCertificatesChannel) target).userAuthoritiesPem());
                } catch (Exception e) {
                    // A failure becomes a channel error with the code "user_certificates" and the
                    // exception message, so the Dart call still gets an answer.
                    result.b(null, "user_certificates", e.getMessage());
                }
                return;
            default:
                throw new IllegalArgumentException("BackgroundTask kind " + kind);
        }
    }
}
