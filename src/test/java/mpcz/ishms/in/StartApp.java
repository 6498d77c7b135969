/*
 * Runs the app interactively rather than checking it. It starts StubServer on the data file, opens
 * login under Robolectric, then loops over commands read from standard input. Each command acts on
 * the current screen or on the dialog shown over it; the loop then waits for server replies,
 * follows any started activity, and prints the screen as text. Screens beneath the current one are
 * kept on a stack, so a finished screen gives way to the one under it. An error inside a command
 * is printed and the loop goes on; quit or end of input stops it.
 */
package mpcz.ishms.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The app's start (start.sh, not a test): the stand-in server of stubs/, then the launcher
 * activity login under Robolectric, shown as text and driven by lines typed on standard input:
 * type ID TEXT | click ID | select ID POSITION | date YYYY-M-D | time H:M | ok | back | up | offline | online | quit.
 * A view in a list row is named ROW/ID, for example 0/btnAction. offline stops the stand-in, as a lost network
 * would for the app's requests; online starts it again and sends the phone's connectivity broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StartApp {

    private StubServer server;
    private Activity current;
    /** The screens under the current one, as Android keeps them for back. */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Holds the toast text last seen by show, so each toast is printed once rather than on every
     * later print. A new toast with identical text is not printed either.
     */
    private String lastToast;

    @Test
    public void start() throws Exception {
        server = new StubServer(Path.of("stubs/data.txt"));
        server.start();
        current = Robolectric.buildActivity(login.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        show();
        // Each line is split into at most three words, so in "type ID TEXT" the text keeps its
        // spaces. A trimmed line of quit ends the loop, as does end of input.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                run(line.trim().split(" ", 3));
            } catch (RuntimeException | IOException e) {
                System.out.println("! " + e);
            }
            // Settling first lets activities started from a server reply be seen below.
            settle();
            // The started intent is read before finished screens are popped. So when a screen
            // finishes and starts another, the finished one is dropped and the new one goes above
            // the screen beneath it.
            Intent next = shadowOf(current).getNextStartedActivity();
            // Pops past every finished screen except the last one: a bottom screen that finishes
            // stays current.
            while (current.isFinishing() && !screens.isEmpty()) {
                current = screens.pop();
            }
            if (next != null) {
                // asSubclass throws ClassCastException for a class that is not an Activity.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(current);
                // The new screen is built from the started intent, so it receives the extras the
                // app put in it.
                current = Robolectric.buildActivity(screen, next).setup().get();
                // Settles again so that replies to requests the new screen makes on creation
                // arrive before it is printed.
                settle();
            }
            show();
        }
    }

    /** Lets the server's replies reach the screen. */
    private static void settle() throws InterruptedException {
        // Runs fifteen rounds of 100 ms, about 1.5 s in all, each running what background threads
        // have posted to the main looper. A reply slower than that appears only after a later
        // command.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private void run(String[] words) throws IOException {
        // The dialog is taken before the action, so date, time and ok act on the dialog shown when
        // the command was read. It is null when none is showing, and those commands then throw a
        // NullPointerException that start prints.
        Dialog dialog = dialog();
        switch (words[0]) {
            // type needs a TextView, EditText included, and a third word. Otherwise a
            // ClassCastException or ArrayIndexOutOfBoundsException reaches start's printout.
            case "type":
            case "click":
                View view = find(words[1]);
                // A disabled view is reported instead of being clicked or typed into.
                if (!view.isEnabled()) {
                    System.out.println("! " + words[1] + " is disabled");
                } else if (words[0].equals("click")) {
                    view.performClick();
                } else {
                    ((TextView) view).setText(words[2]);
                }
                break;
            case "select":
                Spinner spinner = (Spinner) find(words[1]);
                int position = Integer.parseInt(words[2]);
                // Checking the position against the adapter's count reports a missing list or an
                // out-of-range index instead of throwing.
                if (spinner.getAdapter() == null || position < 0 || position >= spinner.getAdapter().getCount()) {
                    System.out.println("! " + words[1] + " has no item " + position);
                } else {
                    spinner.setSelection(position);
                }
                break;
            case "date":
                // Months are typed from 1 but DatePickerDialog counts them from 0, so month 2 on
                // input becomes 1 in updateDate. The positive button then passes the date to the
                // app's listener.
                String[] d = words[1].split("-");
                ((DatePickerDialog) dialog).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                ((DatePickerDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
                break;
            case "time":
                // "time 9:30" sets 9 hours and 30 minutes on the picker, then presses its positive
                // button.
                String[] t = words[1].split(":");
                ((TimePickerDialog) dialog).updateTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
                ((TimePickerDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
                break;
            case "ok": ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick(); break;
            case "back": current.onBackPressed(); break;
            // Sends the home menu item, which is what the action bar's up arrow produces.
            case "up": shadowOf(current).clickMenuItem(android.R.id.home); break;
            // stop closes both ports, so the app's requests fail to connect until online.
            case "offline": server.stop(); break;
            case "online":
                server.start();
                // The server is restarted before the broadcast, so receivers reacting to the
                // connectivity change find it reachable.
                current.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            default: System.out.println("! commands: type ID TEXT, click ID, select ID POSITION, date YYYY-M-D, time H:M, ok, back, up, offline, online, quit");
        }
    }

    /** The dialog on top of the current screen, if one is showing. */
    private Dialog dialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context is usually a wrapper around its activity. Unwrapping down to the
            // first Activity matches each dialog to its screen.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Keeps the last showing dialog of current in getShownDialogs' order, so one opened
            // over another wins. Dismissed dialogs and those of screens below are skipped.
            top = dialog.isShowing() && owner == current ? dialog : top;
        }
        return top;
    }

    private View find(String name) {
        Dialog dialog = dialog();
        // A showing dialog takes the whole lookup, so the views of the screen under it cannot be
        // reached until it closes.
        View root = (dialog != null ? dialog.getWindow() : current.getWindow()).getDecorView();
        String[] parts = name.split("/");
        // "0/btnAction" splits into row 0 and id btnAction. The row is a child view of listSchool,
        // so only rows that exist as children can be reached. A name with more slashes uses only
        // its last part.
        if (parts.length == 2) {
            ListView list = root.findViewById(R.id.listSchool);
            root = list.getChildAt(Integer.parseInt(parts[0]));
        }
        // The id name is resolved in the app's package. An unknown name, or no such view under
        // root, gives null and the exception below.
        View view = root.findViewById(current.getResources().getIdentifier(parts[parts.length - 1], "id", current.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return view;
    }

    private void show() {
        System.out.println("== " + current.getClass().getSimpleName() + " ==");
        print(current.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("-- dialog " + dialog.getClass().getSimpleName() + " --");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // getTextOfLatestToast keeps returning the last toast, hence the comparison with
        // lastToast.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("(toast) " + toast);
        }
        lastToast = toast;
        System.out.print("> ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are named. A framework
        // id, such as those inside dialogs, prints no name.
        String id = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // ListView and Spinner are both ViewGroups, so they must be tested before the ViewGroup
        // branch or they would be walked as plain children.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            if (list.getChildCount() == 0) {
                // A ListView that has had no layout pass may have no child rows. populateItems
                // creates them from the adapter so they can be printed and reached as ROW/ID.
                shadowOf(list).populateItems();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getChildAt(i), indent + "  ");
            }
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                // Items print as "index label", for example "0 SELECT CIRCLE | 1 Gwalior City
                // Circle"; the index is what select takes.
                items.append(i == 0 ? "" : " | ").append(i).append(" ").append(spinner.getAdapter().getItem(i));
            }
            System.out.println(indent + id + " = \"" + spinner.getSelectedItem() + "\" [" + items + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Button and EditText are both TextViews, so they are labelled here rather than in a
            // branch of their own.
            String kind = view instanceof Button ? "[button] " : view instanceof EditText ? "[field] " : "";
            String hint = text.getText().length() == 0 && text.getHint() != null ? " (" + text.getHint() + ")" : "";
            String error = text.getError() != null ? "  ! " + text.getError() : "";
            // An unnamed TextView with no text is left out, which hides empty labels.
            if (!id.isEmpty() || text.getText().length() > 0) {
                System.out.println(indent + kind + id + (id.isEmpty() ? "" : " ") + "\"" + text.getText() + "\"" + hint + error);
            }
        }
    }
}
