/*
 * Covers saving a 24-hour mark on mark_24_hrs for the first feeder, Karond Feeder 1, dated the day
 * before today. With the server up, the save reaches StubServer and the local row is kept with
 * status 1. With the server down, the row is kept among the unsynced records. A user above
 * operator level gets a disabled save button.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.Cursor;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class MarkTest extends AppTestBase {

    /**
     * Opens the screen with the intent that the menu's mark button starts, so it gets the same
     * extras. Idling lets posted work finish before the test clicks.
     */
    private static mark_24_hrs open() {
        signIn("1001", "ss@1001");
        mark_24_hrs activity = Robolectric.buildActivity(mark_24_hrs.class, fromMenu(R.id.btn_mark_24_hrs)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns every row of marked_feeders in id order. The counts below assume the table starts
     * empty in each test.
     */
    private static Cursor rows() {
        return new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("marked_feeders", null, null, null, null, null, "id");
    }

    @Test
    public void markReachesTheServerAndIsKeptAsSynced() {
        open().findViewById(R.id.btn_save).performClick();
        String reply = alertMessage();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // StubServer numbers a record by the list size after adding it, so the newest save's
        // number equals server.shutdowns.size(). LocalDate prints as yyyy-MM-dd, matching the
        // reply's format.
        assertEquals("Shutdown of Karond Feeder 1 on " + yesterday + " saved as record " + server.shutdowns.size(), reply);
        StubServer.Shutdown mark = server.shutdowns.get(server.shutdowns.size() - 1);
        assertEquals("4", mark.type);
        assertEquals(yesterday, mark.day);
        assertEquals("Data Inserted to local storage Successfully", ShadowToast.getTextOfLatestToast());
        Cursor rows = rows();
        rows.moveToFirst();
        assertEquals(1, rows.getCount());
        // Status 1 marks a synced row. The unsynced case is read through getUnsyncedRecords
        // instead.
        assertEquals("1", rows.getString(rows.getColumnIndex("status")));
        assertEquals("20111111", rows.getString(rows.getColumnIndex("feeder_code")));
    }

    @Test
    public void markIsKeptAsUnsyncedWhenTheServerIsUnreachable() throws Exception {
        mark_24_hrs activity = open();
        withServerDown(() -> {
            activity.findViewById(R.id.btn_save).performClick();
            assertEquals("Something Went wrong! Please Check Your Internet Connection Once.", alertMessage());
        });
        Cursor unsynced = new DataBaseHelper(RuntimeEnvironment.getApplication()).getUnsyncedRecords();
        unsynced.moveToFirst();
        assertEquals(1, unsynced.getCount());
        assertEquals("Karond Feeder 1", unsynced.getString(unsynced.getColumnIndex("feeder_name")));
        assertEquals("1001", unsynced.getString(unsynced.getColumnIndex("uploaded_by")));
    }

    @Test
    public void saveIsDisabledAboveOperatorLevel() {
        signIn("4001", "circle@4001");
        // The screen is opened straight from the sign-in place as extras, skipping the menu.
        mark_24_hrs activity = Robolectric.buildActivity(mark_24_hrs.class, new Intent().putExtras(login.place)).setup().get();
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());
    }
}
