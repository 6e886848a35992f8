/*
 * Tests DispatchCallback, built through dc from a target and an int that each test uses to pick a
 * behaviour. Each test then calls the method that pairing answers to: onResult, b, c, e, run or
 * accept. Targets are mostly real SDK objects under Robolectric, including options, tracers,
 * scopes, the shake integration and a replay strategy. Results are read back from views, toasts,
 * dialogs, files and the fields of a hand-written scope. The static j0.s.r is shared by every
 * test, so it is cleared after each one to keep results independent.
 */
package unnamed;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.widget.Button;
import io.sentry.*;
import io.sentry.android.core.*;
import io.sentry.android.core.internal.gestures.g;
import io.sentry.android.replay.capture.n;
import io.sentry.cache.PersistingScopeObserver;
import io.sentry.protocol.SentryId;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchCallbackSentryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SentryOptions options = new SentryOptions();

    private static DispatchCallback dc(Object target, int kind) {
        return new DispatchCallback(target, kind);
    }

    public static class Sizes extends ContentProvider { // _size: the last segment if a number
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a single row, so a size lookup sees the number at the end of the URI. A
         * non-numeric segment gives a null _size, which the picker test uses as an unknown size.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_size"});
            String size = uri.getLastPathSegment();
            // A digit string too long for a long would make Long.valueOf throw, so only short
            // numbers are used.
            cursor.addRow(new Object[] {size.matches("\\d+") ? Long.valueOf(size) : null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void clearTheDialogFlag() {
        // The shake test expects this static to become FALSE. Leaving it set would carry that
        // state into the next test.
        j0.s.r = null;
    }

    @Test
    public void pickedScreenshotIsCheckedAgainstTheAttachmentLimit() {
        Robolectric.setupContentProvider(Sizes.class, "sizes");
        // With a limit of 1000, a pick of 1001 bytes is rejected: w stays null, the button stays
        // blank and the toast shows feedbackOptions.v. A pick of exactly 1000 bytes is accepted,
        // and so is one of unknown size.
        options.maxAttachmentSize = 1000;
        f2 dialog = new f2(activity, options.feedbackOptions);
        Button button = new Button(activity);
        DispatchCallback picker = dc(new f(dialog, options, button), 0);
        // A null Uri goes in first, and the assertions after the rejected pick show that it
        // changed nothing either.
        picker.onResult(null);
        picker.onResult(Uri.parse("content://sizes/1001"));
        assertNull(dialog.w);
        assertEquals("", button.getText().toString());
        assertEquals(options.feedbackOptions.v, ShadowToast.getTextOfLatestToast());
        Uri fits = Uri.parse("content://sizes/1000");
        picker.onResult(fits);
        assertEquals(fits, dialog.w);
        assertEquals(options.feedbackOptions.u, button.getText().toString());
        Uri unknown = Uri.parse("content://sizes/unknown");
        picker.onResult(unknown);
        assertEquals(unknown, dialog.w);
    }

    @Test
    public void finishedSpanIsCollectedAndFinishesTheTracer() {
        List<x3> collected = new ArrayList<>();
        TransactionOptions idle = new TransactionOptions();
        idle.g = 3000L;
        idle.f = true;
        // collected::add receives the child reported through b. While the child's f flag is unset,
        // the tracer is expected to keep finishedAt null. Once f is set, the next report ends the
        // tracer with status ok.
        v3 tracer = new v3(collected::add, idle);
        x3 child = new x3();
        tracer.c_2.add(child);
        dc(tracer, 0).b(child);
        assertEquals(List.of(child), collected);
        assertNull(tracer.finishedAt);
        child.f = true;
        dc(tracer, 0).b(child);
        assertEquals("ok", tracer.status);
        // A tracer with default options and no collector ignores an unrelated child until f.a is
        // set. After that, it takes its status from f.b.
        tracer = new v3(null, new TransactionOptions());
        dc(tracer, 0).b(new x3());
        assertNull(tracer.finishedAt);
        tracer.f.a = true;
        tracer.f.b = "cancelled";
        dc(tracer, 0).b(new x3());
        assertEquals("cancelled", tracer.status);
    }

    /**
     * Builds an integration that the tests treat as on, attached to the live activity through a
     * weak reference and holding the shared options.
     */
    private FeedbackShakeIntegration shake() {
        FeedbackShakeIntegration shake = new FeedbackShakeIntegration();
        shake.s = new WeakReference<>(activity);
        shake.q = options;
        shake.r = true;
        return shake;
    }

    @Test
    public void shakeOpensOneFeedbackDialog() {
        dc(shake(), 0).c();
        f2 dialog = (f2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second shake while the dialog is showing must not open another one.
        dc(shake(), 0).c();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.dismiss();
        // Dismissal settles only once the main looper has run, so the flag is checked after
        // idling.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, j0.s.r);
    }

    @Test
    public void shakeIsIgnoredWhenOffOrFinishing() {
        FeedbackShakeIntegration off = shake();
        off.r = false;
        dc(off, 0).c();
        // Both cases must leave no dialog at all: first with r off, then with a finishing
        // activity.
        activity.finish();
        dc(shake(), 0).c();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lazyValuesAreMadePerKind() {
        // The same e() call yields the options, the serializer, or true, depending on the target
        // and kind.
        assertSame(options, dc(options, 15).e());
        assertSame(options.serializer, dc(new io.sentry.cache.a(options), 20).e());
        assertEquals(true, dc(options.logger, 0).e());
        DispatchCallback breadcrumbs = dc(new PersistingScopeObserver(options), 21);
        // With no cacheDirPath, kind 21 gives a tape.b instance. Once the path is set, the same
        // callback gives tape.d, so the option is read on each call.
        assertTrue(breadcrumbs.e() instanceof io.sentry.cache.tape.b);
        options.cacheDirPath = tmp.getRoot().getPath();
        assertTrue(breadcrumbs.e() instanceof io.sentry.cache.tape.d);
    }

    @Test
    public void corruptBreadcrumbsFileIsDeletedAndTriedOnceMore() throws Exception {
        List<String> logged = new ArrayList<>();
        options.cacheDirPath = tmp.getRoot().getPath();
        File file = new File(tmp.newFolder(".scope-cache"), "breadcrumbs.json");
        // Garbage bytes in the breadcrumbs file still yield a tape.d instance. The file ends up 8
        // bytes long, and the final log assertion shows that this recovery logs nothing.
        Files.write(file.toPath(), "not a queue file".getBytes());
        options.logger = (level, error, format, args) -> logged.add(format);
        DispatchCallback breadcrumbs = dc(new PersistingScopeObserver(options), 21);
        assertTrue(breadcrumbs.e() instanceof io.sentry.cache.tape.d);
        assertEquals(8, file.length());
        file.delete();
        // A non-empty directory under the file's name means the file can neither be opened nor
        // deleted. The result falls back to tape.b and exactly one failure message is logged.
        new File(file, "x").mkdirs();
        assertTrue(breadcrumbs.e() instanceof io.sentry.cache.tape.b);
        assertEquals(List.of("Failed to create breadcrumbs queue"), logged);
    }

    /** A scope whose session and screen the test sets. */
    private static final class TestScope implements IScope {
        Session session;
        String screen;
        ITransaction transaction;
        final List<Object> breadcrumbs = new ArrayList<>();
        /**
         * Starting at EMPTY_ID lets a test tell whether a callback wrote a replay id.
         */
        SentryId replayId = SentryId.EMPTY_ID;
        PropagationContext context = new PropagationContext();

        @Override public Session getSession() { return session; }
        @Override public ITransaction getTransaction() { return transaction; }
        @Override public void setTransaction(ITransaction t) { transaction = t; }
        @Override public Collection<Object> getBreadcrumbs() { return breadcrumbs; }
        @Override public SentryId getReplayId() { return replayId; }
        @Override public void setReplayId(SentryId id) { replayId = id; }
        @Override public String getScreen() { return screen; }
        @Override public void setPropagationContext(PropagationContext c) { context = c; }
        /**
         * Both with-methods call back at once with the current value, so effects are visible as
         * soon as run returns.
         */
        @Override public void withTransaction(Scope.IWithTransaction callback) { callback.accept(transaction); }
        @Override public void withPropagationContext(Scope.IWithPropagationContext callback) { callback.accept(context); }
    }

    @Test
    public void scopeCallbacksReadAndWriteTheScope() {
        TestScope scope = new TestScope();
        scope.session = new Session(new Date(42));
        v3 tx = new v3(null, new TransactionOptions());
        dc(tx, 9).run(scope);
        // A second tracer is expected not to replace the first, because kind 17 later reads tx
        // back.
        dc(new v3(null, new TransactionOptions()), 9).run(scope);
        ITransaction[] slot = new ITransaction[1];
        dc(slot, 17).run(scope);
        assertSame(tx, slot[0]);
        g gesture = new g();
        gesture.a = tx;
        // With a gesture holding tx, kind 16 is expected to leave the scope with no transaction.
        dc(gesture, 16).run(scope);
        assertNull(scope.getTransaction());
        d1 start = new d1();
        dc(start, 12).run(scope);
        scope.session = new Session(new Date(99));
        // A session started at 99 does not overwrite the 42 that start.o took from the first run.
        dc(start, 12).run(scope);
        assertEquals(42, start.o.get());
        scope.getBreadcrumbs().add("crumb");
        Ref.ObjectRef<Object> crumbs = new Ref.ObjectRef<>();
        dc(crumbs, 18).run(scope);
        // The list read by kind 18 must be a copy, so a breadcrumb added afterwards does not
        // appear in it.
        scope.getBreadcrumbs().add("later");
        assertEquals(List.of("crumb"), crumbs.element);
        ReplaySegmentState state = new ReplaySegmentState();
        dc(state, 22).run(scope);
        assertTrue(state.value);
        PropagationContext context = new PropagationContext();
        dc(context, 0).run(scope);
        assertSame(context, scope.context);
        // Accepting a context through the scope target is expected to install some other context,
        // not the one passed in.
        dc(scope, 0).accept(context);
        assertNotSame(context, scope.context);
    }

    @Test
    public void screenChangeGoesToTheBackgroundFromTheMainThread() throws Exception {
        // A single thread plus awaitTermination proves that all queued background work has run
        // before the assertions.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        SentryId id = new SentryId(UUID.randomUUID());
        n strategy = new n(options, executor, id);
        TestScope scope = new TestScope();
        scope.screen = "com.example.MainActivity";
        dc(strategy, 19).run(scope);
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(id, scope.getReplayId());
        // The full class name is recorded as its simple name, with null as the previous screen.
        assertEquals(List.of(new Pair<>(null, "MainActivity")), strategy.m.c);
        // Repeating the same screen adds nothing, because Settings is the second entry. A change
        // made from a non-main thread is still recorded.
        dc(strategy, 19).run(scope);
        scope.screen = "Settings";
        Thread worker = new Thread(() -> dc(strategy, 19).run(scope));
        worker.start();
        worker.join();
        assertEquals(new Pair<>("MainActivity", "Settings"), strategy.m.c.get(1));
    }
}
