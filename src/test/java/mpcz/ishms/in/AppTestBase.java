package mpcz.ishms.in;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Starts the stand-in server of stubs/ once for all tests, and waits for the app's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = new StubServer(Path.of("stubs/data.txt"));
            server.start();
        }
    }

    /** Runs the steps with the stand-in down, as with no network, and starts it again after them. */
    static void withServerDown(Runnable steps) throws IOException {
        server.stop();
        try {
            steps.run();
        } finally {
            server.start();
        }
    }

    /** Lets Volley's replies reach the main looper until the condition holds, for 10 seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for an alert with a message (not a progress dialog), presses its OK and returns that message. */
    static String alertMessage() {
        waitFor(() -> alert() != null);
        AlertDialog dialog = alert();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
    }

    /** Signs in through the login screen, as a user would, and waits for the menu to be started. */
    static void signIn(String user, String password) {
        login activity = Robolectric.buildActivity(login.class).setup().get();
        setText(activity.findViewById(R.id.user_id), user);
        setText(activity.findViewById(R.id.password), password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the menu, waits for the user's feeders, and presses one of its buttons: the screen that it starts. */
    static Intent fromMenu(int buttonId) {
        MainActivity.feeder_code_input_data = new ArrayList<>();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.feeder_code_input_data.isEmpty());
        main.findViewById(buttonId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Stores a shutdown on the stand-in through its own page, as another client of the server would. */
    static int seed(String feeder, String type, String day, String st, String et) throws IOException {
        URL url = new URL("http://outage-portal.example:8883/saveShutdown_shms.aspx?feeder=" + feeder + "&type=" + type
                + "&dt=" + day + "&st=" + st + "&et=" + et + "&tt=NA&rem=Maintenance");
        try (InputStream in = url.openStream()) {
            in.readAllBytes();
        }
        return server.shutdowns.size();
    }

    static void setText(View view, String text) {
        ((TextView) view).setText(text);
    }
}
