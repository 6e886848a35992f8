/*
 * Coroutine body that, on its first run, builds a DataKey from pageName, wraps it with delayMs in
 * a KeyValueBlock and a ForwardingBlock, and passes that to update on the PlayerComponent looked
 * up for the host's context. label records progress: 0 means not started and 1 means waiting on
 * update. A resume at label 1 only rethrows a failed result and then returns Unit.
 */
package unnamed

import android.content.Context

// Suspend block that passes a key for pageName and the captured long to the component looked up for the host's context.
class ContextSuspendTask(
    @JvmField val pageName: String,
    @JvmField val host: PlayerHost,
    @JvmField val delayMs: Long,
    completion: SuspendContinuation?,
) : SuspendBlock(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField var label: Int = 0

    override fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation =
        ContextSuspendTask(pageName, host, delayMs, completion)

    override fun invokeSuspend(result: Any?): Any? {
        val state = label
        // Any label other than 0 or 1 is an unexpected resume; it takes this branch and returns
        // null without touching the player.
        if (state != 0) {
            if (state != 1) {
                io.sentry.c.i("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            CoreUtils.throwOnFailure(result)
        } else {
            CoreUtils.throwOnFailure(result)
            val key = DataKey(pageName)
            val context: Context = host.context
            val handle = PlayerLookup.get(context)
            val block = KeyValueBlock(key, delayMs, null)
            // label is set before update is called, so that if update suspends and later resumes
            // this continuation, invokeSuspend takes the state-1 branch instead of repeating the
            // lookup.
            label = 1
            val wrapped = ForwardingBlock(block, null, 1)
            val outcome = (handle as PlayerComponent).update(wrapped, this)
            if (outcome === SuspendMarker.COROUTINE_SUSPENDED) {
                return outcome
            }
        }
        return UnitValue.INSTANCE
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as TaskScope?
        return (create(p2 as SuspendContinuation?, scope) as ContextSuspendTask).invokeSuspend(UnitValue.INSTANCE)
    }
}
