/*
 * Tests callbacks from the replay capture code, driven with real files, options and scope objects.
 * Frames and segments are passed to an invoke method used as a removal test, where true means
 * remove. The effects are then read back from disk, from the strategy's counter and from a shared
 * state flag. The logger installed by options() records every message, so the failure test can
 * count the messages and search their text.
 */
package io.sentry.android.replay;

import io.sentry.Scope;
import io.sentry.SentryOptions;
import io.sentry.android.replay.capture.f;
import io.sentry.android.replay.capture.i;
import io.sentry.protocol.SentryId;
import kotlin.jvm.internal.Ref;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import unnamed.ReplaySegmentState;

import java.io.*;
import java.util.*;

import static org.junit.Assert.*;

public class ReplayCallbacksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> logged = new ArrayList<>();

    private SentryOptions options() {
        SentryOptions options = new SentryOptions();
        // Joining the format and the error puts an exception's message, such as denied, into the
        // same string. A null error simply appends the text null.
        options.logger = (level, error, format, args) -> logged.add(format + error);
        return options;
    }

    @Test
    public void framesBeforeTheCutoffAreEvictedAndTheFirstKeptScreenRecorded() throws IOException {
        File dir = tmp.newFolder();
        // Only 1.jpg exists on disk, so the later existence check shows that the removed frame's
        // file was deleted.
        new File(dir, "1.jpg").createNewFile();
        Ref.ObjectRef<Object> firstKept = new Ref.ObjectRef<>();
        // The frames have times 5, 10 and 20, and the cutoff is 10. The test expects only the
        // frame at 5 to go, so 2.jpg becomes the first kept frame and its screen, Player, ends up
        // in firstKept.
        List<l> frames = new ArrayList<>(List.of(new l("1.jpg", 5, "Home"), new l("2.jpg", 10, "Player"), new l("3.jpg", 20, "Settings")));
        frames.removeIf(new k(10, new ReplayCache(dir), firstKept, 0)::invoke);
        assertEquals(List.of("2.jpg", "3.jpg"), List.of(frames.get(0).a, frames.get(1).a));
        assertFalse(new File(dir, "1.jpg").exists());
        assertEquals("Player", firstKept.element);
    }

    @Test
    public void segmentsBeforeTheCutoffAreRemovedWithTheirVideo() throws IOException {
        f strategy = new f(options());
        // The test expects h to report 1 after f(2) once one segment has been removed.
        strategy.f(2);
        ReplaySegmentState state = new ReplaySegmentState();
        k evict = new k(1000, strategy, state, 1);
        File video = tmp.newFile("0.mp4");
        // A segment dated exactly at the cutoff of 1000 is kept. One dated 999 is removed, and its
        // video file is gone afterwards.
        assertFalse(evict.invoke(new i(new i.Segment(new Date(1000), video))));
        assertTrue(evict.invoke(new i(new i.Segment(new Date(999), video))));
        assertFalse(video.exists());
        assertEquals(1, strategy.h());
        assertTrue(state.removed);
    }

    @Test
    public void aFailedOrThrowingVideoDeleteIsOnlyLogged() throws IOException {
        f strategy = new f(options());
        strategy.f(2);
        ReplaySegmentState state = new ReplaySegmentState();
        k evict = new k(1000, strategy, state, 1);
        // A folder holding a file cannot be removed by File.delete, which returns false for a
        // non-empty directory.
        File busy = tmp.newFolder("busy");
        new File(busy, "x").createNewFile();
        // Overriding delete to throw covers the exception path as well as the false-return path.
        File locked = new File(tmp.getRoot(), "locked.mp4") {
            @Override
            public boolean delete() {
                throw new SecurityException("denied");
            }
        };
        // Both segments still count as removed, so h falls from 2 to 0 even though neither delete
        // worked. Each failure adds exactly one log entry, and only the second one carries the
        // exception text.
        assertTrue(evict.invoke(new i(new i.Segment(new Date(0), busy))));
        assertTrue(evict.invoke(new i(new i.Segment(new Date(0), locked))));
        assertEquals(0, strategy.h());
        assertTrue(state.removed);
        assertEquals(2, logged.size());
        assertTrue(logged.get(1).contains("denied"));
    }

    @Test
    public void scopeGoesToTheReaderOnZeroAndToTheWriterOtherwise() {
        Scope scope = new Scope(options());
        SentryId id = new SentryId(UUID.randomUUID());
        Ref.ObjectRef<Object> written = new Ref.ObjectRef<>();
        written.element = id;
        // With 1 as the second argument, the test expects the ref's id to be written into the
        // scope. With 0, it expects the scope's id to be copied back into an empty ref.
        new o(written, 1).run(scope);
        assertEquals(id, scope.getReplayId());
        Ref.ObjectRef<Object> read = new Ref.ObjectRef<>();
        new o(read, 0).run(scope);
        assertEquals(id, read.element);
    }
}
