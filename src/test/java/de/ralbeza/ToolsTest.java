/*
 * Checks small helpers of the app without a running screen. It covers the dynamic shortcuts that
 * open the overview on one section and are removed again. It covers LogBuilder, which formats a
 * chosen JSON entry into the log text and records the given exception with Crashlytics. It also
 * covers the Task, TaskCompletionSource and Tasks classes: completion happens once, success
 * listeners run on their executor, complete listeners run on the main looper, and await blocks
 * across threads.
 */
package de.ralbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.devlog.LogBuilder;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;
import app.tasks.Tasks;
import de.ralbeza.activities.OverviewActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void shortcutsOpenTheOverviewOnTheirSectionAndGoAgain() {
        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        ShortcutHelper.createShortcuts(RuntimeEnvironment.getApplication());
        List<String> sections = new ArrayList<>();
        for (ShortcutInfo shortcut : manager.getDynamicShortcuts()) {
            assertEquals(OverviewActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
            sections.add(shortcut.getId() + "=" + shortcut.getIntent().getStringExtra("show"));
        }
        // Sorted with natural order, because the test does not rely on the order in which the
        // ShortcutManager returns shortcuts.
        sections.sort(null);
        assertEquals(List.of("deals=deals", "projects=projects", "tasks=tasks"), sections);
        ShortcutHelper.removeShortcuts(RuntimeEnvironment.getApplication());
        assertTrue(manager.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void logLinesFormatThePickedJsonEntryAndReportTheException() throws Exception {
        // Two entries, each wrapping an object under "cal_event"; index 1 holds the entry with id
        // 2 and name "x".
        JSONArray events = new JSONArray("[{\"cal_event\":{\"id\":1}},{\"cal_event\":{\"id\":2,\"name\":\"x\"}}]");
        Exception failure = new Exception("bad");
        // withIndex(1) picks the second entry and withField takes its "cal_event" object. That
        // JSON is put in place of %s, and the failure is recorded as an exception.
        LogBuilder.create("CALENDAR", "bad event %s", failure).withArray(events).withIndex(1).withField("cal_event").submit();
        List<String> logs = FirebaseCrashlytics.getInstance().getLogs();
        assertEquals("bad event {\"id\":2,\"name\":\"x\"}", logs.get(logs.size() - 1));
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        // assertSame checks that the recorded exception is the same instance that was passed in,
        // not a copy or a wrapper.
        assertSame(failure, recorded.get(recorded.size() - 1));

        // A missing index leaves nothing to format, so the text is logged as it is.
        LogBuilder.create("CONTACTS", "100% bad %s", null).withArray(events).withIndex(5).submit();
        // Without an index, the whole array's string form takes the place of %s.
        LogBuilder.create("CONTACTS", "whole array %s", null).withArray(events).submit();
        // report() logs text that has no placeholder; the trailing % is kept as it is.
        LogBuilder.create("CONTACTS", "plain 50%", null).report();
        logs = FirebaseCrashlytics.getInstance().getLogs();
        // The last three log lines hold these three texts in the order they were sent.
        assertEquals(List.of("100% bad %s", "whole array " + events, "plain 50%"), logs.subList(logs.size() - 3, logs.size()));
    }

    @Test
    public void taskCompletesOnceAndRunsListenersAddedBeforeAndAfter() throws Exception {
        TaskCompletionSource source = new TaskCompletionSource();
        @SuppressWarnings("unchecked")
        Task<String> task = source.getTask();
        List<String> seen = new ArrayList<>();
        // Runnable::run as the executor runs the listener directly in setResult's thread, so
        // "before ok" is present right after setResult.
        task.addOnSuccessListener(Runnable::run, result -> seen.add("before " + result));
        task.addOnFailureListener(Runnable::run, e -> seen.add("failure"));
        // A complete listener added without an executor runs only after the main looper is idled.
        task.addOnCompleteListener(done -> seen.add("complete on main"));
        assertFalse(task.isComplete());
        // Asking for the result before completion throws IllegalStateException instead of
        // returning null.
        assertThrows(IllegalStateException.class, task::getResult);

        source.setResult("ok");
        assertEquals(List.of("before ok"), seen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("before ok", "complete on main"), seen);
        // A success listener added after completion still runs, right away, with the stored
        // result.
        task.addOnSuccessListener(Runnable::run, result -> seen.add("after " + result));
        assertEquals("after ok", seen.get(2));

        // Once the task is complete, trySetException returns false and setResult throws; the first
        // result "ok" stays.
        assertFalse(source.trySetException(new Exception("late")));
        assertThrows(IllegalStateException.class, () -> source.setResult("again"));
        assertTrue(task.isSuccessful());
        assertEquals("ok", Tasks.await(task));
    }

    @Test
    public void awaitReturnsTheResultOrThrowsTheFailureAlsoFromAnotherThread() throws Exception {
        // Tasks that are already complete: await returns the result, or throws ExecutionException
        // with the original failure as its cause.
        assertEquals("done", Tasks.await(Tasks.forResult("done")));
        Exception failure = new IllegalArgumentException("no");
        ExecutionException thrown = assertThrows(ExecutionException.class, () -> Tasks.await(Tasks.forException(failure)));
        assertSame(failure, thrown.getCause());
        // getResult on a failed task throws RuntimeExecutionException instead of
        // ExecutionException.
        assertThrows(com.google.android.play.core.tasks.RuntimeExecutionException.class, () -> Tasks.forException(failure).getResult());

        TaskCompletionSource source = new TaskCompletionSource();
        // The result arrives from another thread after about 50 ms, so await has to block until
        // setResult is called.
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            source.setResult(42);
        }).start();
        assertEquals(42, Tasks.await(source.getTask()));
    }
}
