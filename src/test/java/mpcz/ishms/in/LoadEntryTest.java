/*
 * Robolectric test of the loadEntry screen, run with the NullTextToast shadow. It signs in as the
 * operator, opens the screen from the menu and checks the errors for a missing date and then a
 * missing load. It then saves a load for yesterday's last hourly slot and checks the reply and the
 * feeder the server recorded. A second save afterwards must not increase the number of Volley
 * NetworkDispatcher threads, which shows that both saves go through one shared request queue.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric installs the NullTextToast shadow for every test in this class.
 */
@Config(shadows = NullTextToast.class)
public class LoadEntryTest extends AppTestBase {

    @Test
    public void hourlyLoadIsSavedForThePickedDateAndSlot() {
        signIn("1001", "ss@1001");
        loadEntry activity = Robolectric.buildActivity(loadEntry.class, fromMenu(R.id.btn_load_entry)).setup().get();
        ShadowLooper.idleMainLooper();
        TextView date = activity.findViewById(R.id.date_picker);
        TextView load = activity.findViewById(R.id.load_entry_new);
        activity.findViewById(R.id.btn_save_record_load_new).performClick();
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());
        // A missing date is reported both as a toast and as an error on the date field.
        assertEquals("Please Select Date", date.getError().toString());

        LocalDate yesterday = LocalDate.now().minusDays(1);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, hence the minus 1.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_save_record_load_new).performClick();
        assertEquals("Please Select Load", load.getError().toString());

        setText(load, "45");
        ((Spinner) activity.findViewById(R.id.time_slots_new)).setSelection(23);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_save_record_load_new).performClick();
        // The date is built without leading zeros, so month 3, day 7 is written "-3-7" after the
        // year.
        String day = yesterday.getYear() + "-" + yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth();
        assertEquals("Hourly load 45 A of Karond Feeder 1 saved for hour 24 of " + day, alertMessage());
        Map<String, String> reading = server.readings.get(server.readings.size() - 1);
        assertEquals("20111111", reading.get("feeder"));

        // saving again sends through the same dispatcher threads
        long dispatchers = networkDispatchers();
        activity.findViewById(R.id.btn_save_record_load_new).performClick();
        alertMessage();
        assertEquals(dispatchers, networkDispatchers());
    }

    private static long networkDispatchers() {
        // Volley's NetworkDispatcher extends Thread, so instanceof picks its threads out of every
        // live thread in the process.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
