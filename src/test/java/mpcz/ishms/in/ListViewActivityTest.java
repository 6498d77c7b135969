/*
 * Robolectric tests of listViewActivity. Shutdowns are seeded through the stub server's save page
 * and read back through its search. Each test seeds and queries its own day, because seeded rows
 * stay on the shared server. Helpers open the list, wait for its adapter and drive the restore
 * dialogs. withSearchReply briefly puts another HTTP server on the same port to send replies the
 * stub never gives. login.login_level is static and is set directly by each test that depends on
 * it.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class ListViewActivityTest extends AppTestBase {

    /** The list's intent as ViewData starts it, for the operator's substation. */
    private static Intent intent(String type, String day) {
        // The extra names must match the ones listViewActivity reads. The type and date are the
        // search filters.
        return new Intent(RuntimeEnvironment.getApplication(), listViewActivity.class)
                .putExtra("region_id", "2").putExtra("circle_code", "201").putExtra("division_code", "2011")
                .putExtra("sub_division_code", "20111").putExtra("dc_code", "201111").putExtra("sub_station", "2011111")
                .putExtra("feeder_code", "0").putExtra("interruption_type", type).putExtra("date", day);
    }

    private static ListView open(String type, String day) {
        ListView list = Robolectric.buildActivity(listViewActivity.class, intent(type, day)).setup().get().findViewById(R.id.listSchool);
        // The adapter is set only once the search reply has been handled. populateItems then lays
        // out the rows so that getChildAt returns views.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    private static boolean loading() {
        // True while any SpotsDialog shown so far is still showing. Tests use it to check that the
        // loading dialog closes after a reply.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof SpotsDialog && dialog.isShowing());
    }

    /**
     * Shown dialogs are kept in the order they appeared, so the loop ends on the most recent one
     * of the requested kind. It returns null when there is none.
     */
    private static <T extends Dialog> T latest(Class<T> kind) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = kind.isInstance(dialog) ? kind.cast(dialog) : found;
        }
        return found;
    }

    /** The details of a row, its restore date and time picked as a user would (a null date cancels that picker), then Restore and YES. */
    private static void restore(View action, LocalDate date, int hour, int minute) {
        action.performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        details.findViewById(R.id.date_time).performClick();
        DatePickerDialog datePicker = latest(DatePickerDialog.class);
        if (date == null) {
            datePicker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            // DatePicker months are 0-based, so March is passed as 2.
            datePicker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the picker's callback run so that the time picker is shown before it is looked up.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = latest(TimePickerDialog.class);
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        details.findViewById(R.id.restore_feeder).performClick();
        // The latest alert at this point is the confirmation dialog, and its positive button is
        // YES.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the steps while another server, not the stand-in, gives this reply to the search. */
    private static void withSearchReply(String reply, Runnable steps) throws IOException {
        // The stub must release port 8883 before the other server can bind it on the loopback
        // address.
        server.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8883), 0);
        other.createContext("/searchShutdown_shms.aspx", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The fixed body length goes in the response headers before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        other.start();
        try {
            steps.run();
        } finally {
            // Runs even when an assertion in the steps fails, so the stub is back up for the tests
            // that follow.
            other.stop(0);
            server.start();
        }
    }

    private static View button(ListView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void shutdownsOfTheDayAndTypeAreListed() throws Exception {
        // Of the four seeds, only the first two match type "2" on the queried day. The third has
        // another type and the fourth another day, which is why two records are expected.
        seed("20111111", "2", "2026/01/10", "10:00", "11:30");
        seed("20111112", "2", "2026/01/10", "12:00", "12:45");
        seed("20111112", "3", "2026/01/10", "12:00", "12:45");
        seed("20111112", "2", "2026/01/11", "12:00", "12:45");
        ListView list = open("2", "2026-1-10");
        assertEquals("2  Record Found", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Karond Feeder 1", ((TextView) list.getChildAt(0).findViewById(R.id.feeder_name)).getText().toString());
        // The start time is shown with seconds, and a start of 10:00 with an end of 11:30 gives a
        // duration of "1:30".
        assertEquals("2026/01/10 10:00:00", ((TextView) list.getChildAt(0).findViewById(R.id.start_time)).getText().toString());
        assertEquals("1:30", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void noShutdownGivesNoDataFound() {
        // Nothing is seeded for this day, so the empty result ends in the alert and the loading
        // dialog must be closed.
        Robolectric.buildActivity(listViewActivity.class, intent("2", "2026-2-1")).setup();
        assertEquals("No Data Found", alertMessage());
        assertFalse(loading());
    }

    @Test
    public void repliesOutsideTheReadFormAreHandled() throws Exception {
        // Level 0 is the operator, the only level whose rows show action buttons. The field is
        // static, so it is set here rather than left from another test.
        login.login_level = 0;
        // a record without its start time: reported, and Back finds no half-read list
        withSearchReply("{\"success\":1,\"Name\":[{\"feeder\":\"Karond Feeder 1\"}]}", () -> {
            listViewActivity activity = Robolectric.buildActivity(listViewActivity.class, intent("2", "2026-6-1")).setup().get();
            assertEquals("org.json.JSONException: No value for st", alertMessage());
            assertFalse(loading());
            activity.onBackPressed();
        });
        // a start time in another form, and no restore date picked: the stored end time is offered
        withSearchReply("{\"success\":1,\"Name\":[{\"feeder\":\"Karond Feeder 1\",\"st\":\"10:00\",\"et\":\"2026/06/01 11:00:00\","
                + "\"ss\":\"Karond\",\"duration\":\"1:00\",\"tt\":\"NA\",\"remark\":\"NA\",\"active\":\"0\",\"r_id\":\"1\",\"type\":\"2\"}]}", () -> {
            // No date is picked before Restore, so the confirmation falls back to the record's et
            // value as it arrived.
            button(open("2", "2026-6-1"), 0, R.id.btnAction).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.restore_feeder).performClick();
            assertEquals("Do You want to Restore The Feeder on  2026/06/01 11:00:00",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        });
    }

    @Test
    public void unplannedShutdownIsRestoredFromItsDetails() throws Exception {
        login.login_level = 0;
        LocalDate today = LocalDate.now();
        String day = today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        // seed returns the server's shutdown count, so subtracting 1 gives the index of the record
        // just added. The record is kept so its server-side fields can be checked after the
        // restore.
        StubServer.Shutdown shutdown = server.shutdowns.get(seed("20111111", "2", today.toString(), "00:10", "00:40") - 1);
        seed("20111112", "2", today.toString(), "00:20", "00:50");
        ListView list = open("2", day);
        View action = button(list, 0, R.id.btnAction), otherAction = button(list, 1, R.id.btnAction);

        // Restores the first row at 00:05 today. The server marks it active "2" and stores 00:05
        // as its end time.
        restore(action, today, 0, 5);
        assertEquals("Feeder Karond Feeder 1 restored on " + day + " 00:05:00", alertMessage());
        assertEquals("2", shutdown.active);
        assertEquals(LocalDateTime.of(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 0, 5), shutdown.end);
        // Only the restored row's button is hidden; the second row's button stays visible.
        assertEquals(View.GONE, action.getVisibility());
        assertEquals(View.VISIBLE, otherAction.getVisibility());

        // the next row, its date picker cancelled: no full date and time, so its own stored end time
        restore(otherAction, null, 0, 30);
        // The date picker was cancelled, so the 00:30 picked in the time picker is not used. The
        // row's stored end time of 00:50 is sent instead.
        assertEquals("Feeder Karond Feeder 2 restored on " + day + " 00:50:00", alertMessage());
        assertEquals(View.GONE, otherAction.getVisibility());
    }

    @Test
    public void plannedShutdownIsMadeActiveThenRestoredOnItsOwnRow() throws Exception {
        login.login_level = 0;
        // Type "1" rows show Active and Restore buttons in place of the single action button.
        StubServer.Shutdown first = server.shutdowns.get(seed("20111111", "1", "2026/03/05", "09:00", "13:00") - 1);
        seed("20111112", "1", "2026/03/05", "09:00", "13:00");
        ListView list = open("1", "2026-3-5");
        View active = button(list, 0, R.id.active), restore = button(list, 0, R.id.restore);
        View otherActive = button(list, 1, R.id.active), otherRestore = button(list, 1, R.id.restore);
        assertEquals(View.VISIBLE, active.getVisibility());
        assertEquals(View.GONE, restore.getVisibility());

        // The request is asynchronous, so the test waits for the row to hide Active. The server
        // then holds "1", and only this row switches to Restore.
        active.performClick();
        waitFor(() -> active.getVisibility() == View.GONE);
        assertEquals("1", first.active);
        assertEquals(View.VISIBLE, restore.getVisibility());
        assertEquals(View.VISIBLE, otherActive.getVisibility());
        assertEquals(View.GONE, otherRestore.getVisibility());

        // Restoring from the row moves the server's active value from "1" to "2".
        restore.performClick();
        waitFor(() -> restore.getVisibility() == View.GONE);
        assertEquals("2", first.active);
    }

    @Test
    public void rowsAboveOperatorLevelAndRestoredRowsHaveNoButtons() throws Exception {
        login.login_level = 0;
        // Marks the first shutdown as restored directly on the server, before the list is fetched.
        server.shutdowns.get(seed("20111111", "1", "2026/04/07", "09:00", "13:00") - 1).active = "2";
        seed("20111112", "2", "2026/04/07", "09:00", "13:00");
        ListView list = open("1", "2026-4-7");
        // A row whose active value is "2" shows neither Active nor Restore.
        assertEquals(View.GONE, button(list, 0, R.id.active).getVisibility());
        assertEquals(View.GONE, button(list, 0, R.id.restore).getVisibility());

        // At level 2 the unplanned row seeded above shows no action button.
        login.login_level = 2;
        list = open("2", "2026-4-7");
        assertEquals(View.GONE, button(list, 0, R.id.btnAction).getVisibility());
    }
}
