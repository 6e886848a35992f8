/*
 * Robolectric tests that invoke BranchFunction0 with different branch numbers. Branch 1 with a
 * WorkStarter enqueues a blocked work spec in a WorkDatabase and hands it to the scheduler, branch
 * 99 runs a Function1 on the database and returns its value, and branch 14 with a
 * NetworkConstraint drops SharedNetworkCallback's shared registration once no constraint remains.
 * The network test writes SharedNetworkCallback's static fields directly, so it sets up the state
 * that an earlier registration would have left.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SharedNetworkCallback.*;
import android.content.*;
import android.net.*;
import androidx.work.*;
import androidx.work.impl.*;
import androidx.work.impl.model.*;
import java.util.*;
import kotlin.jvm.functions.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WorkSchedulingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void workStartEnqueuesInTransactionThenSchedulesAndActionRuns() {
        // Runnable::run makes the query executor do its work on the calling thread, so nothing is
        // still pending when the assertions read the database.
        WorkDatabase db = WorkDatabase.Companion.create(context, Runnable::run, new SystemClock(), true);
        UUID uuid = UUID.randomUUID();
        String id = uuid.toString();
        db.workSpecDao().insertWorkSpec(new WorkSpec(id, "W"));
        // Starting from BLOCKED lets the ENQUEUED check show that the starter changed the state.
        db.workSpecDao().setState(WorkInfo.State.BLOCKED, id);
        List<String> scheduled = new ArrayList<>();
        Scheduler scheduler = new Scheduler() {
            public void schedule(WorkSpec... specs) { for (WorkSpec spec : specs) scheduled.add(spec.id); }
            public void cancel(String workSpecId) { }
            public boolean hasLimitedSchedulingSlots() { return true; }
        };
        new BranchFunction0(new WorkStarter(db, new Configuration.Builder().build(), List.of(scheduler)), 1, uuid).invoke();
        assertEquals(WorkInfo.State.ENQUEUED, db.workSpecDao().getState(id));
        assertEquals(List.of(id), scheduled);
        Function1<WorkDatabase, Object> action = database -> database.workSpecDao().getState(id);
        assertEquals(WorkInfo.State.ENQUEUED, new BranchFunction0(action, 99, db).invoke());
        db.close();
    }

    @Test
    public void sharedNetworkCallbackKeptWhileConstraintsRemain() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkConstraint first = new NetworkConstraint(), second = new NetworkConstraint();
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        callbacks.addAll(Arrays.asList(first, second));
        connectivityManager = cm;
        registered = true;
        // While second is still in callbacks, branch 14 for first leaves callback registered with
        // the shadow ConnectivityManager.
        new BranchFunction0(first, 14, cm).invoke();
        assertTrue(registered && shadowOf(cm).getNetworkCallbacks().contains(callback));
        new BranchFunction0(second, 14, cm).invoke();
        assertFalse(registered || connectivityManager != null);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
