/*
 * Checks a mixed set of small helpers through the selector each one is built with, under
 * Robolectric so that Android views and insets exist. It covers ProtoMessage list appends,
 * ProviderFactory values, and serialization of holders with a transient field. It also covers the
 * process and URL consumers, the transition runner, the API 30 insets wrapper, and the reflection
 * probes and callback dispatchers. Each test builds its own objects. The only shared state is the
 * seen list inside the last test, which collects results in call order.
 */
package unnamed;

import static org.junit.Assert.*;
import android.net.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.net.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import kotlin.*;
import kotlin.jvm.functions.*;
import kotlin.jvm.internal.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void protoMessageBuildsAndAddAllRollsBackOnNull() throws Exception {
        // The builder's instance field is the message itself, so the test can append to it without
        // calling build.
        ProtoMessage message = (ProtoMessage) ProtoMessage.newBuilder().instance;
        ProtoMessage.addAll(message, new ArrayList<>(List.of("a")));
        // This batch ends in null, and afterwards items still holds only "a", so b and c, added
        // before the null, are dropped as well.
        ProtoMessage.addAll(message, new ArrayList<>(Arrays.asList("b", "c", null)));
        // items is private, so it is read through reflection.
        Field items = ProtoMessage.class.getDeclaredField("items");
        items.setAccessible(true);
        assertEquals(List.of("a"), items.get(message));
    }

    @Test
    public void providersGiveTheirValues() {
        // Variant 12 gives the descriptor of the kotlin.Unit object, which has no elements.
        DescriptorImpl unit = (DescriptorImpl) new ProviderFactory(12).invoke();
        assertEquals("kotlin.Unit", unit.serialName);
        assertEquals(DescriptorKind.OBJECT, unit.kind);
        assertEquals(0, unit.elementsCount);
        Object list = new ProviderFactory(14).invoke();
        assertEquals(0, ((Collection<?>) list).size());
        // Each call with variant 14 makes a new empty collection, not a shared one.
        assertNotSame(list, new ProviderFactory(14).invoke());
        assertEquals(Unit.INSTANCE, new ProviderFactory(11).invoke());
        // Variant 99 gives a function whose result is 6.
        assertEquals(6, ((Function0<?>) new ProviderFactory(99).invoke()).invoke());
    }

    @Test
    public void holdersNameOriginAndDropTransientElements() throws Exception {
        assertEquals("OriginHolder[x]", new OriginHolder("x").toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(ListWrappers.wrap(List.of("a")));
        // After a Java serialization round trip, the elements field comes back null, so it is not
        // written.
        assertNull(((AbstractCollectionHolder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).elements);
    }

    @Test
    public void dispatchConsumerStopsProcessesAndLoadsMimeTypes() throws Exception {
        // A real child process that would sleep for 30 seconds. Consumer variant 0 must end it
        // before accept returns.
        Process process = new ProcessBuilder("sleep", "30").start();
        new DispatchConsumer(0).accept(process);
        assertFalse(process.isAlive());
        URL url = new File("/nonexistent.xml").toURI().toURL();
        // Loading from a file that does not exist fails with UncheckedIOException rather than a
        // checked exception.
        assertThrows(UncheckedIOException.class, () -> new DispatchConsumer(1).accept(url));
    }

    @Test
    public void transitionsApplyEachEffectOnce() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        List<Object> applied = new ArrayList<>();
        TransitionEffect shared = new TransitionEffect(view -> { applied.add(view); return Unit.INSTANCE; });
        // The same effect object appears in both records, yet it runs only once, on the root view.
        new TransitionRunner(root).runTransitions(new ArrayList<>(List.of(
                new TransitionRecord(List.of(shared)), new TransitionRecord(List.of(shared)))));
        assertEquals(List.of(root), applied);
    }

    @Test
    public void insetsByCompatTypeThroughPlatform() {
        WindowInsets platform = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), android.graphics.Insets.of(0, 24, 0, 0))
                .setVisible(WindowInsets.Type.statusBars(), true).build();
        InsetsImplApi30 insets = new InsetsImplApi30(null, platform);
        // Compat type 1 reads the 24-pixel top inset set for status bars. Type 2 is not visible,
        // because only status bars were marked visible.
        assertEquals(new Insets(0, 24, 0, 0), insets.getInsets(1));
        assertFalse(insets.isVisible(2));
    }

    @Test
    public void reflectionProbesForwardersAndCallbacks() throws Exception {
        // Probes 26 and 27 return reflected methods, checked here only by name.
        assertEquals("getThreadSession", ((Method) new CapabilityProbe(26).invoke()).getName());
        assertEquals("beginTransaction", ((Method) new CapabilityProbe(27).invoke()).getName());
        List<Object> seen = new ArrayList<>();
        Ref.ObjectRef<Uri> uri = new Ref.ObjectRef<>();
        // Selector 2 calls the UriHolder callback with its tag and the Uri from the ref, which is
        // still null, so "t null" is recorded.
        new BranchFunction0(new UriHolder("t", (t, u) -> { seen.add(t + " " + u); return Unit.INSTANCE; }), 2, uri).invoke();
        Function1<Object, Unit> add = r -> { seen.add(r); return Unit.INSTANCE; };
        // Selector 6 hands the exception on wrapped as a Failure result. Selector 7 hands the map
        // on unchanged.
        new BranchFunction0(add, 6, new Exception("e")).invoke();
        new BranchFunction0(add, 7, Map.of(1, 2)).invoke();
        new BranchFunction0(new ResultHolder(seen::add), 11, new LinkedHashMap<>(Map.of(3, 4))).invoke();
        assertEquals("[t null, Failure(java.lang.Exception: e), {1=2}, {3=4}]", seen.toString());
        // Selector 13 searches "abba" for b+ and finds "bb", which starts at index 1.
        assertEquals(1, ((MatchResult) new BranchFunction0(new LeadingSurrogateBoundary(Pattern.compile("b+")), 13, "abba").invoke()).start());
        assertTrue(new DispatchCallback(new Class<?>[] {View.class}, 0).matches(new TextView(RuntimeEnvironment.getApplication())));
        // The update listener adds the update to seen, so the count goes from four to five.
        new DispatchCallback((UpdateListener) seen::add, 0).accept(new Update(1));
        assertEquals(5, seen.size());
    }
}
