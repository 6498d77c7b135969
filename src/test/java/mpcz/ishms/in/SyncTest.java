/*
 * Checks that shutdowns recorded without the server get to it, both through a connectivity
 * broadcast and through a direct static call. Each test first notes server.shutdowns.size() and
 * reads only the entries added after it. Each test waits for the asynchronous requests instead of
 * idling once.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Sending shutdowns kept offline: NetworkStateChecker's rows and offlinetoonline's single record. */
public class SyncTest extends AppTestBase {

    @Test
    public void connectivityChangeSendsUnsyncedRowsAndMarksThemSynced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in state is set directly on login's static fields rather than through the login
        // screen.
        login.login_level = 0;
        login.UserId = "1001";
        DataBaseHelper db = new DataBaseHelper(app);
        // A single row for Karond Feeder 2, type 4, with remark "Line work & fuse", which the
        // assertions below look for among what the server receives.
        db.InsertData("0", "2", "Bhopal Region", "201", "Bhopal City Circle", "2011", "Bhopal North Division", "20111",
                "Karond Subdivision", "201111", "Karond DC", "2011111", "Karond 33/11 KV Substation", "20111112",
                "Karond Feeder 2", "00:00", "00:00", "4", "20-2-2026 09:00:00", "2026/02/19", "NA", "Line work & fuse", "NA", "1001");
        // ViewData is set up before any broadcast is sent; the rest of the test relies on that
        // order.
        Robolectric.buildActivity(ViewData.class).setup();
        int before = server.shutdowns.size();

        // a row that does not reach the server is unsynced again for the next change
        withServerDown(() -> {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            // Exactly one unsynced row after the failed attempt shows the row is left for the next
            // change.
            waitFor(() -> db.getUnsyncedRecords().getCount() == 1);
        });
        // With the server back, a second broadcast sends the same row.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.shutdowns.size() > before);
        StubServer.Shutdown sent = server.shutdowns.get(before);
        assertEquals("20111112", sent.feeder.code);
        assertEquals("4", sent.type);
        assertEquals(LocalDate.of(2026, 2, 19), sent.day);
        assertEquals("Line work & fuse", sent.remark);
        // No unsynced rows remain, so the successful send marked the row synced.
        assertEquals(0, db.getUnsyncedRecords().getCount());
    }

    @Test
    public void offlineShutdownReachesTheServerWithItsTypeCode() {
        int before = server.shutdowns.size();
        // Both calls use the same feeder, times and remark and differ only in the type name.
        for (String type : new String[]{"PLANNED", "TRIPPING"}) {
            offlinetoonline.saveNameToServer(RuntimeEnvironment.getApplication(), "2", "Bhopal Region", "201",
                    "Bhopal City Circle", "2011", "Bhopal North Division", "20111", "Karond Subdivision", "201111",
                    "Karond DC", "2011112", "Bairagarh 33/11 KV Substation", "20111121", "Bairagarh Feeder", "10:00",
                    "2026/05/02", type, "10:00", "12:00", "2-5-2026 09:00:00", "1001", "NA", "Line work", "NA");
        }
        // Waits for both requests, which may reach the server in either order.
        waitFor(() -> server.shutdowns.size() == before + 2);
        Set<String> types = new HashSet<>();
        for (StubServer.Shutdown sent : server.shutdowns.subList(before, before + 2)) {
            assertEquals("Bairagarh Feeder", sent.feeder.name);
            assertEquals("Line work", sent.remark);
            types.add(sent.type);
        }
        // A set makes the check hold in either arrival order. It shows the two names become codes
        // 1 and 3 without tying which is which.
        assertEquals(Set.of("1", "3"), types);
    }
}
