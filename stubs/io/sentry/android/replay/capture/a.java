/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a replay task; kind 3 (its use here) records a screen change in the list it is given. */
package io.sentry.android.replay.capture;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class a implements Function0<Unit> {
    private final String from;
    private final String to;
    private final List<Pair<String, String>> changes;

    public a(String from, String to, List<Pair<String, String>> changes, int kind) {
        this.from = from;
        this.to = to;
        this.changes = changes;
    }

    @Override
    public Unit invoke() {
        changes.add(new Pair<>(from, to));
        return Unit.INSTANCE;
    }
}
