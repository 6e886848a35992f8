/*
 * Drives coroutine code from Java by calling its continuation-style methods inside runBlocking
 * through run. Collected values go into the shared list out, and later steps read it by index, so
 * the order of emits within a test matters. Covers change detection over keyed int arrays, an
 * indexed channel emitter, a drop-while stage and a thread-local context stage. Also covers
 * loading and storing values through PlayerHost, a byte fetch, and a mutex-guarded update resumed
 * by hand.
 */
package unnamed;

import static org.junit.Assert.*;
import android.content.*;
import java.util.*;
import kotlin.*;
import kotlin.collections.*;
import kotlin.coroutines.*;
import kotlin.jvm.functions.*;
import kotlin.jvm.internal.*;
import kotlinx.coroutines.*;
import kotlinx.coroutines.channels.*;
import kotlinx.coroutines.flow.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FlowsTest {
    private final List<Object> out = new ArrayList<>();
    private final FlowCollector<Object> collect = (value, c) -> { out.add(value); return Unit.INSTANCE; };

    private static Object run(Function2<CoroutineScope, Continuation<? super Object>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    @Test
    public void changedKeysAllFirstThenChanged() throws Exception {
        // Names a and b pair with indexes 0 and 1. The first array reports every key; after that,
        // only keys whose entry changed are reported. [1,2] after [1,1] gives b, and repeating
        // [1,2] gives nothing.
        ChangedKeysFlow flow = new ChangedKeysFlow(new Ref.ObjectRef<>(), (FlowCollector) collect, new String[] {"a", "b"}, new int[] {0, 1});
        run((s, c) -> FlowKt.flowOf(new int[] {1, 1}, new int[] {1, 2}, new int[] {1, 2}).collect((FlowCollector) flow, c));
        assertEquals(List.of(Set.of("a", "b"), Set.of("b")), out);
    }

    @Test
    public void indexedEmissionAndStages() throws Exception {
        // Capacity 1 lets emit return without a waiting receiver, so the value can be received
        // afterwards.
        Channel<Object> channel = ChannelKt.Channel(1, BufferOverflow.SUSPEND, null);
        run((s, c) -> new FlowEmitter(channel, 3).emit("v", c));
        assertEquals(new IndexedValue<>(3, "v"), run((s, c) -> channel.receive(c)));
        Function2<Object, Object, Object> small = (v, c) -> (Integer) v < 2;
        // With a predicate that is true below 2, the input 1,2,1 gives 2,1. Items are dropped only
        // until the first one fails the predicate.
        run((s, c) -> FlowKt.flowOf(1, 2, 1).collect(new FlowStage(new ReplaySegmentState(), collect, (Function2) small), c));
        assertEquals(List.of(2, 1), out);
        ThreadLocal<String> local = new ThreadLocal<>();
        FlowCollector<Object> reads = (value, c) -> { out.add(local.get()); return Unit.INSTANCE; };
        // The collector sees inside while the value is emitted, and the thread-local is null again
        // once run returns.
        run((s, c) -> new FlowStage(reads, ThreadContextElementKt.asContextElement(local, "inside")).emit("v", c));
        assertEquals("inside", out.get(2));
        assertNull(local.get());
    }

    @Test
    public void storedDataUpdatesLoadsAndCertificateFetch() throws Exception {
        PlayerHost host = new PlayerHost(RuntimeEnvironment.getApplication());
        // Stores 42 under k before the loads read it back. A missing key yields host.fallback
        // instead.
        run((s, c) -> new ContextSuspendTask("k", host, 42L, null).invoke(null, c));
        Ref.ObjectRef<Object> ref = new Ref.ObjectRef<>();
        run((s, c) -> DataLoadCoroutineKt.DataLoadCoroutine(2, "k", host, ref, c));
        assertEquals(42L, ref.element);
        host.fallback = 1.5;
        run((s, c) -> DataLoadCoroutineKt.DataLoadCoroutine(1, "missing", host, ref, c));
        assertEquals(1.5, ref.element);
        // The fetcher reads a classpath resource, so the bytes it returns are compared with that
        // file's text.
        HttpFetcher fetcher = new HttpFetcher(getClass().getResource("/robolectric.properties"));
        assertEquals("sdk=35\n", new String((byte[]) run((s, c) -> CertificateFetchContinuationKt.CertificateFetchContinuation(fetcher, c))));
    }

    @Test
    public void updateSuspendsOnTheMutexAndResumes() {
        StateUpdater store = new StateUpdater();
        // Holding the lock first forces update to suspend. Unlocking resumes it through done with
        // the new snapshot, and the mutex ends up unlocked.
        store.mutex.tryLock(null);
        Continuation<Object> done = new Continuation<>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object result) { out.add(result); }
        };
        ForwardingBlock edit = new ForwardingBlock(new KeyValueBlock(new DataKey("k"), "v", null), null, 1);
        assertSame(SuspendMarker.COROUTINE_SUSPENDED, store.update(edit, null, null, done));
        store.mutex.unlock(null);
        assertEquals("v", ((DataSnapshot) out.get(0)).valueOf(new DataKey("k")));
        assertFalse(store.mutex.isLocked());
    }
}
