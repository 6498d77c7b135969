/*
 * Drives the login screen by filling its user and password fields and clicking its login button,
 * then checks each outcome. A valid operator reaches MainActivity with login's static sign-in
 * state filled in. An empty password is refused with a toast and no dialog. A wrong password and
 * an unreachable server each get their own alert and leave the sign-in state as it was.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private login activity;

    @Before
    public void openLogin() {
        // login's sign-in fields are static and can carry over between tests, so they are reset
        // before the screen is built. Level 3 differs from the operator's 0, which lets the tests
        // tell a sign-in from none.
        login.login_level = 3;
        login.UserId = null;
        activity = Robolectric.buildActivity(login.class).setup().get();
    }

    private void submit(String user, String password) {
        setText(activity.findViewById(R.id.user_id), user);
        setText(activity.findViewById(R.id.password), password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void operatorSignsInAndTheMenuOpens() {
        submit("1001", "ss@1001");
        // The sign-in reply arrives asynchronously, so the test polls. peek leaves the intent in
        // place for getNextStartedActivity to take on the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, login.login_level);
        assertEquals("1001", login.UserId);
        // login.place is the user's place as a Bundle, and 2011111 is the operator's substation
        // code.
        assertEquals("2011111", login.place.getString("sub_station_code"));
    }

    @Test
    public void emptyPasswordIsRefusedWithoutRequest() {
        submit("1001", "");
        // Idling runs the posted toast so its text can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("Please Enter User Id and Password", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordGetsItsAlert() {
        submit("1001", "wrong");
        assertEquals("Wrong User Id or Password", alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused login leaves login_level at the value set in openLogin.
        assertEquals(3, login.login_level);
    }

    @Test
    public void unreachableServerGetsItsAlert() throws Exception {
        withServerDown(() -> {
            submit("1001", "ss@1001");
            assertEquals("Something went Wrong,Please Check your Internet Connection once", alertMessage());
        });
        // This is checked after the block: the failed request left UserId unset.
        assertNull(login.UserId);
    }
}
