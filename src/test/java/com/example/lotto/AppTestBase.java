package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import model.Bet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric against the backend stand-in on the port of api_server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static BackendServer backend;
    public App app;

    /** Starts the backend before Robolectric creates the app, whose onCreate already calls it. */
    @BeforeClass
    public static void startBackend() {
        // The port must match the api_server string resource; resetBackend asserts that the two
        // agree.
        backend = BackendServer.start(8765);
    }

    /** Resets the backend, or starts it again where a test stopped it. */
    @Before
    public void resetBackend() {
        // Called before every test because some tests stop the backend or put another server on
        // its port.
        backend = BackendServer.start(8765);
        app = (App) RuntimeEnvironment.getApplication();
        assertEquals(backend.baseUrl(), app.getString(R.string.api_server));
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The final idle runs work that the last check's answers posted, after the condition
        // already held.
        poll(condition, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 15 s for the condition, running the main looper between checks when runUi. */
    public static void poll(BooleanSupplier condition, boolean runUi) {
        // 15 s bounds a hung request; a timeout is reported as a test failure rather than a hang.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (runUi) {
                // Answers from other threads are posted to the main looper and stay queued until
                // it is idled.
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Holds the backend while the action runs, then stops it as soon as the condition shows that it
     * has answered and before the UI thread has handled the answer: the request that the answer
     * starts finds no server.
     */
    public static void stopBackendOnceAnswered(Runnable action, BooleanSupplier answered) {
        // Backend code that locks the same data object cannot answer until this block ends.
        synchronized (backend.data) {
            action.run();
            // Idling inside the lock makes the action's requests go out while the backend still
            // cannot answer them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The looper is not run here, so the answer stays queued until the server is already down.
        poll(answered, false);
        backend.stop();
    }

    /** Whether the UI thread has work waiting, such as an answer posted from another thread. */
    public static boolean uiWaiting() {
        // True when a message is queued, for example an answer posted from another thread.
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** No wait dialog is left showing. */
    public static void assertNoWaitShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only ProgressDialogs count; other alerts may stay open.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its views are
        // ready on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Forgets the activities started so far: Robolectric keeps one queue for all of them. */
    public static void clearStarted() {
        // The empty body is intended: each call removes one intent, and the loop ends when the
        // queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Waits for the activity to start another one and returns the intent it used. */
    public static Intent nextStarted(Activity activity) {
        // A one-slot array, because a lambda can only assign into an effectively final holder.
        Intent[] next = new Intent[1];
        // The assignment keeps the intent that ended the wait, since reading the queue again would
        // take the next one.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in on the login screen and returns the screen it opens. */
    public Intent login(String username, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        // Drops the intents queued while the login screen started, so nextStarted returns the one
        // sent by the click.
        clearStarted();
        login.findViewById(R.id.btnLogin).performClick();
        return nextStarted(login);
    }

    /** Logs the seller in and opens the sales screen as the login does. */
    public VenteActivity loginSeller() {
        // Starting with the intent the login produced carries over its extras.
        return start(VenteActivity.class, login("vande1", "1234"));
    }

    /** Stores these bets as the current ticket, as the bet screens save it. */
    public void store(Bet... bets) {
        // commit() writes synchronously, so a screen started next reads this ticket.
        app.getSharedPreferences("list", Context.MODE_PRIVATE).edit().putString("List_key", new Gson().toJson(Arrays.asList(bets))).commit();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for an alert other than a progress dialog and returns its message. */
    public static String alertMessage() {
        // ProgressDialog extends AlertDialog, so a wait dialog could otherwise count as the alert.
        waitFor(() -> isAlert(ShadowAlertDialog.getLatestAlertDialog()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    public static boolean isAlert(AlertDialog dialog) {
        return dialog != null && !(dialog instanceof ProgressDialog);
    }

    public static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, text(activity, id));
    }
}
