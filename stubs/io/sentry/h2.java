/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): puts the captured propagation context on the scope; kind 1 is its use here. */
package io.sentry;

public final class h2 implements Scope.IWithPropagationContext {
    private final IScope scope;
    private final PropagationContext context;

    public h2(IScope scope, PropagationContext context, int kind) {
        this.scope = scope;
        this.context = context;
    }

    @Override
    public void accept(PropagationContext current) {
        scope.setPropagationContext(context);
    }
}
