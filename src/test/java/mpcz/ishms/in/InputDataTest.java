/*
 * Robolectric tests of the input_data screen against the stub server. The first test signs in as
 * the operator, opens the screen from the menu and checks the toast for an empty reading. It then
 * saves a reading, checks the reply, what the server recorded and that the field is cleared. The
 * second test signs in a circle-level user and expects the form to be disabled.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class InputDataTest extends AppTestBase {

    @Test
    public void readingIsSavedAndTheReplyShown() {
        signIn("1001", "ss@1001");
        input_data activity = Robolectric.buildActivity(input_data.class, fromMenu(R.id.btn_input_data)).setup().get();
        // Lets the screen's posted startup work run before the buttons are pressed.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals("Please Enter Current Read", ShadowToast.getTextOfLatestToast());

        setText(activity.findViewById(R.id.current_read), "123.5");
        setText(activity.findViewById(R.id.remark), "Normal");
        activity.findViewById(R.id.btn_update).performClick();
        // The saved day is the previous calendar day, computed at run time, so the expected text
        // follows the clock.
        String yesterday = LocalDate.now().minusDays(1).toString();
        assertEquals("Current reading 123.5 of Karond Feeder 1 saved for " + yesterday, alertMessage());
        // The last reading the server recorded is the one this save just sent.
        Map<String, String> reading = server.readings.get(server.readings.size() - 1);
        assertEquals("20111111", reading.get("feeder"));
        assertEquals("201111", reading.get("dc"));
        assertEquals("Normal", reading.get("remark"));
        assertEquals("", ((EditText) activity.findViewById(R.id.current_read)).getText().toString());
    }

    @Test
    public void formIsReadOnlyAboveOperatorLevel() {
        signIn("4001", "circle@4001");
        // The intent is built straight from login.place without passing through the menu, so no
        // feeder list is waited for.
        input_data activity = Robolectric.buildActivity(input_data.class, new Intent().putExtras(login.place)).setup().get();
        assertFalse(activity.findViewById(R.id.btn_update).isEnabled());
        assertFalse(activity.findViewById(R.id.current_read).isEnabled());
        assertFalse(activity.findViewById(R.id.remark).isEnabled());
    }
}
