package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.SystemClock;
import androidx.work.WorkInfo;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkSchedulingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void workStartEnqueuesInTransactionThenSchedulesAndActionRuns() {
        WorkDatabase db = WorkDatabase.Companion.create(context, Runnable::run, new SystemClock(), true);
        UUID id = UUID.randomUUID();
        db.workSpecDao().insertWorkSpec(new WorkSpec(id.toString(), "W"));
        db.workSpecDao().setState(WorkInfo.State.BLOCKED, id.toString());
        List<String> scheduled = new ArrayList<>();
        Scheduler scheduler = new Scheduler() {
            @Override public void schedule(WorkSpec... specs) { for (WorkSpec spec : specs) scheduled.add(spec.id); }
            @Override public void cancel(String workSpecId) { }
            @Override public boolean hasLimitedSchedulingSlots() { return true; }
        };
        new BranchFunction0(new WorkStarter(db, new Configuration.Builder().build(), List.of(scheduler)), 1, id).invoke();
        assertEquals(WorkInfo.State.ENQUEUED, db.workSpecDao().getState(id.toString()));
        assertEquals(List.of(id.toString()), scheduled);
        Function1<WorkDatabase, Object> action = database -> database.workSpecDao().getState(id.toString());
        assertEquals(WorkInfo.State.ENQUEUED, new BranchFunction0(action, 99, db).invoke());
        db.close();
    }

    @Test
    public void sharedNetworkCallbackKeptWhileConstraintsRemain() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkConstraint first = new NetworkConstraint();
        NetworkConstraint second = new NetworkConstraint();
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), SharedNetworkCallback.callback);
        SharedNetworkCallback.callbacks.addAll(Arrays.asList(first, second));
        SharedNetworkCallback.connectivityManager = cm;
        SharedNetworkCallback.registered = true;
        new BranchFunction0(first, 14, cm).invoke();
        assertTrue(SharedNetworkCallback.registered);
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(SharedNetworkCallback.callback));
        new BranchFunction0(second, 14, cm).invoke();
        assertFalse(SharedNetworkCallback.registered);
        assertNull(SharedNetworkCallback.connectivityManager);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
