package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

// Runs a gate's requests one by one, in order, each within the gate's timeout; a request that
// throws or times out fails the gate.
class GateTask(@JvmField val gate: RequestGate, completion: Any?, @JvmField val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (request in gate.channel) {
            try {
                if (!request.isPending()) continue
                val running = gate.ioScope.async { withTimeout(gate.timeoutMillis) { request.block(this) } }
                request.job = running
                request.result.complete(running.await())
            } catch (e: TimeoutCancellationException) {
                gate.fail(e, request)
            } catch (e: CancellationException) {
                // Cancelled with its caller or by a failure that is already recorded.
            } catch (e: Exception) {
                gate.fail(e, request)
            } finally {
                // Answered, failed or skipped, the request is no longer tracked.
                synchronized(gate.lock) { gate.pending.remove(request) }
            }
        }
    }
}
