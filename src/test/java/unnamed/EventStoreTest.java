package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import org.robolectric.RuntimeEnvironment;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private long now = 1000L;
    private final EventStore store = new EventStore(RuntimeEnvironment.getApplication(), null, () -> now);
    private final SQLiteDatabase db = store.getDatabase();

    @After
    public void close() {
        store.close();
    }

    private long first(String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void clearsDroppedEventsAndStampsUploadTime() {
        db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", new Object[] {"src", 1, 5});
        now = 5000L;
        assertNull(new DispatchCallback(new UploadTasks(store), 3).execute());
        assertEquals(0L, first("SELECT count(*) FROM log_event_dropped"));
        assertEquals(5000L, first("SELECT last_metrics_upload_ms FROM global_log_event_state"));
    }

    private void context(long id, String name, int priority, String extras) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("backend_name", name);
        values.put("priority", priority);
        values.put("extras", extras);
        db.insert("transport_contexts", null, values);
    }

    @Test
    public void schedulesEachContextWithEventsAfterTheTransaction() {
        context(1, "a", 2, Base64.encodeToString(new byte[] {7, 8}, Base64.DEFAULT));
        context(2, "b", 0, null);
        context(3, "idle", 1, null);
        for (int contextId : new int[] {1, 1, 2}) {
            db.execSQL("INSERT INTO events (context_id) VALUES (?)", new Object[] {contextId});
        }
        Map<String, EventContext> scheduled = new HashMap<>();
        EventContextBuilder scheduler = (context, attempt, force) -> {
            assertFalse(db.inTransaction());
            assertEquals(1, attempt);
            assertFalse(force);
            scheduled.put(context.backendName, context);
        };
        new DispatchCallback(new ValuePair(store, scheduler), 4).execute();
        assertEquals(2, scheduled.size());
        assertEquals(PriorityCodes.HIGHEST, scheduled.get("a").priority);
        assertArrayEquals(new byte[] {7, 8}, scheduled.get("a").extras);
        assertNull(scheduled.get("b").extras);
    }
}
