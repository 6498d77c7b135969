/*
 * Works through the ViewData filter screen's spinners and date field, once as an operator and once
 * as a head office user. It checks the message each missing choice gives. For the operator it also
 * checks the listViewActivity intent's extras once every filter is set. Spinners fill from server
 * replies, so the tests poll their adapters rather than idle once.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ViewDataTest extends AppTestBase {

    /**
     * Polls until the spinner has an adapter holding exactly count items.
     */
    private static void waitForItems(Spinner spinner, int count) {
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
    }

    @Test
    public void operatorFiltersDownToTheFeederAndShowsData() {
        signIn("1001", "ss@1001");
        ViewData activity = Robolectric.buildActivity(ViewData.class).setup().get();
        Spinner feeders = activity.findViewById(R.id.feeder_spin);
        // There are three entries, and position 1 selected below yields feeder 20111111, so
        // position 0 is not a feeder.
        waitForItems(feeders, 3);
        EditText date = activity.findViewById(R.id.date_selected_text_main);

        // With no date chosen, show_data sets an error on the date field and starts nothing.
        activity.findViewById(R.id.show_data).performClick();
        assertEquals("PLEASE SELECT THE DATE", date.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Calendar months count from 0, as updateDate takes them. The expected date string
        // therefore adds 1 and uses no zero padding.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        feeders.setSelection(1);
        ((Spinner) activity.findViewById(R.id.interuption_type_spin)).setSelection(1);
        // Lets the spinners' selection listeners run before show_data reads them.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.show_data).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(listViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("region_id"));
        assertEquals("201111", next.getStringExtra("dc_code"));
        assertEquals("2011111", next.getStringExtra("sub_station"));
        assertEquals("20111111", next.getStringExtra("feeder_code"));
        assertEquals("1", next.getStringExtra("interruption_type"));
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH),
                next.getStringExtra("date"));
    }

    @Test
    public void headOfficeChoosesRegionThenCircleFromItsChildren() throws Exception {
        signIn("6001", "head@6001");
        ActivityController<ViewData> opening;
        // the stand-in answers the region list only once the screen is up, then goes down before the circles are asked for
        synchronized (server) {
            opening = Robolectric.buildActivity(ViewData.class).setup();
        }
        ViewData activity = opening.get();
        Spinner regions = activity.findViewById(R.id.region_spin);
        // Sleeps in 50 ms steps, up to about 10 s, until the main looper has work, taken as the
        // region reply having been posted.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        // The server goes down only after the region reply is in hand, so the circle request for
        // region 1 fails.
        withServerDown(() -> {
            waitForItems(regions, 3);
            activity.findViewById(R.id.show_data).performClick();
            assertEquals("PLEASE SELECT THE REGION", ShadowToast.getTextOfLatestToast());
            regions.setSelection(1);
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.show_data).performClick();
            // With no circle list loaded, picking a region moves the complaint on to the date, not
            // the circle.
            assertEquals("PLEASE SELECT THE DATE", ((EditText) activity.findViewById(R.id.date_selected_text_main)).getError().toString());
        });

        // With the server up again, selecting region 2 loads its circles.
        regions.setSelection(2);
        Spinner circles = activity.findViewById(R.id.circle_spin);
        waitForItems(circles, 2);
        // Position 0 is the prompt entry and position 1 is the region's one circle.
        assertEquals("SELECT CIRCLE", circles.getItemAtPosition(0));
        assertEquals("Gwalior City Circle", circles.getItemAtPosition(1));
        activity.findViewById(R.id.show_data).performClick();
        // Once circles exist, an unchosen circle is what show_data reports.
        assertEquals("PLEASE SELECT THE CIRCLE", ShadowToast.getTextOfLatestToast());
    }
}
