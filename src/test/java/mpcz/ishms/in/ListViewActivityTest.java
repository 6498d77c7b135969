package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;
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

    /** Opens the list as ViewData starts it, for the operator's substation. */
    private static ListView open(String type, String day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), listViewActivity.class)
                .putExtra("region_id", "2").putExtra("circle_code", "201").putExtra("division_code", "2011")
                .putExtra("sub_division_code", "20111").putExtra("dc_code", "201111").putExtra("sub_station", "2011111")
                .putExtra("feeder_code", "0").putExtra("interruption_type", type).putExtra("date", day);
        ListView list = Robolectric.buildActivity(listViewActivity.class, intent).setup().get().findViewById(R.id.listSchool);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    private static View button(ListView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void shutdownsOfTheDayAndTypeAreListed() throws Exception {
        seed("20111111", "2", "2026/01/10", "10:00", "11:30");
        seed("20111112", "2", "2026/01/10", "12:00", "12:45");
        seed("20111112", "3", "2026/01/10", "12:00", "12:45");
        seed("20111112", "2", "2026/01/11", "12:00", "12:45");
        ListView list = open("2", "2026-1-10");
        assertEquals("2  Record Found", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Karond Feeder 1", ((TextView) list.getChildAt(0).findViewById(R.id.feeder_name)).getText().toString());
        assertEquals("2026/01/10 10:00:00", ((TextView) list.getChildAt(0).findViewById(R.id.start_time)).getText().toString());
        assertEquals("1:30", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void noShutdownGivesNoDataFound() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), listViewActivity.class)
                .putExtra("sub_station", "2011111").putExtra("feeder_code", "0").putExtra("interruption_type", "2")
                .putExtra("date", "2026-2-1");
        Robolectric.buildActivity(listViewActivity.class, intent).setup();
        assertEquals("No Data Found", alertMessage());
    }

    @Test
    public void unplannedShutdownIsRestoredFromItsDetails() throws Exception {
        login.login_level = 0;
        LocalDate today = LocalDate.now();
        StubServer.Shutdown shutdown = server.shutdowns.get(seed("20111111", "2", today.toString(), "00:10", "00:40") - 1);
        ListView list = open("2", today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        View action = button(list, 0, R.id.btnAction);
        action.performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();

        details.findViewById(R.id.date_time).performClick();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DatePickerDialog) {
                ((DatePickerDialog) dialog).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
                ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            time = dialog instanceof TimePickerDialog ? (TimePickerDialog) dialog : time;
        }
        time.updateTime(0, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        details.findViewById(R.id.restore_feeder).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Feeder Karond Feeder 1 restored on " + today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 00:05:00",
                alertMessage());
        assertEquals("2", shutdown.active);
        assertEquals(LocalDateTime.of(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 0, 5), shutdown.end);
        assertEquals(View.GONE, action.getVisibility());
    }

    @Test
    public void plannedShutdownIsMadeActiveThenRestoredOnItsOwnRow() throws Exception {
        login.login_level = 0;
        StubServer.Shutdown first = server.shutdowns.get(seed("20111111", "1", "2026/03/05", "09:00", "13:00") - 1);
        seed("20111112", "1", "2026/03/05", "09:00", "13:00");
        ListView list = open("1", "2026-3-5");
        View active = button(list, 0, R.id.active), restore = button(list, 0, R.id.restore);
        View otherActive = button(list, 1, R.id.active), otherRestore = button(list, 1, R.id.restore);
        assertEquals(View.VISIBLE, active.getVisibility());
        assertEquals(View.GONE, restore.getVisibility());

        active.performClick();
        waitFor(() -> active.getVisibility() == View.GONE);
        assertEquals("1", first.active);
        assertEquals(View.VISIBLE, restore.getVisibility());
        assertEquals(View.VISIBLE, otherActive.getVisibility());
        assertEquals(View.GONE, otherRestore.getVisibility());

        restore.performClick();
        waitFor(() -> restore.getVisibility() == View.GONE);
        assertEquals("2", first.active);
    }

    @Test
    public void rowsAboveOperatorLevelAndRestoredRowsHaveNoButtons() throws Exception {
        login.login_level = 0;
        server.shutdowns.get(seed("20111111", "1", "2026/04/07", "09:00", "13:00") - 1).active = "2";
        seed("20111112", "2", "2026/04/07", "09:00", "13:00");
        ListView list = open("1", "2026-4-7");
        assertEquals(View.GONE, button(list, 0, R.id.active).getVisibility());
        assertEquals(View.GONE, button(list, 0, R.id.restore).getVisibility());

        login.login_level = 2;
        list = open("2", "2026-4-7");
        assertEquals(View.GONE, button(list, 0, R.id.btnAction).getVisibility());
    }
}
