/*
 * Tests two DispatchCallback jobs against a real EventStore database under Robolectric. The
 * store's clock reads the field now, so the test controls every timestamp. Rows are inserted with
 * raw SQL and read back with DatabaseUtils.
 */
package unnamed;

import static org.junit.Assert.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private long now = 1000L;
    private final EventStore store = new EventStore(RuntimeEnvironment.getApplication(), null, () -> now);
    private final SQLiteDatabase db = store.getDatabase();

    @After
    public void close() {
        store.close();
    }

    @Test
    public void clearsDroppedEventsAndStampsUploadTime() {
        db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", new Object[] {"src", 1, 5});
        now = 5000L;
        // Kind 3 returns null, empties log_event_dropped, and stores the clock value 5000 as the
        // last upload time.
        assertNull(new DispatchCallback(new UploadTasks(store), 3).execute());
        assertEquals(0L, DatabaseUtils.queryNumEntries(db, "log_event_dropped"));
        assertEquals(5000L, DatabaseUtils.longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null));
    }

    private void context(long id, String name, int priority, String extras) {
        db.execSQL("INSERT INTO transport_contexts VALUES (?, ?, ?, ?)", new Object[] {id, name, priority, extras});
    }

    @Test
    public void schedulesEachContextWithEventsAfterTheTransaction() {
        // Context a stores its extras as Base64 of bytes 7 and 8, which must reach the scheduler
        // decoded. Context idle has no events, so it must not be scheduled.
        context(1, "a", 2, Base64.getEncoder().encodeToString(new byte[] {7, 8}));
        context(2, "b", 0, null);
        context(3, "idle", 1, null);
        db.execSQL("INSERT INTO events (context_id) VALUES (1), (1), (2)");
        Map<String, EventContext> scheduled = new HashMap<>();
        EventContextBuilder scheduler = (context, attempt, force) -> {
            // For every call, the transaction must already be closed, force must be false and
            // attempt must be 1.
            assertFalse(db.inTransaction() || force || attempt != 1);
            scheduled.put(context.backendName, context);
        };
        new DispatchCallback(new ValuePair(store, scheduler), 4).execute();
        assertEquals(2, scheduled.size());
        // A stored priority of 2 for a comes out as PriorityCodes.HIGHEST, and a null extras
        // column stays null.
        assertEquals(PriorityCodes.HIGHEST, scheduled.get("a").priority);
        assertArrayEquals(new byte[] {7, 8}, scheduled.get("a").extras);
        assertNull(scheduled.get("b").extras);
    }
}
