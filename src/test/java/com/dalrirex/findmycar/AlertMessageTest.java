/*
 * Robolectric tests of the AlertMessage library: messages are downloaded from the test server into
 * storage, then shown as a snackbar whose action opens a CustomDialog. The download must finish,
 * signalled by its callback, before show is called. Joda-Time's clock is fixed to check how long a
 * shown message stays hidden, and the @After method gives the real clock back. Each show builds a
 * new AlertMessage and usually a new host activity, so only stored state carries between calls.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.lib.alertmessages.AlertMessage;
import com.dalrirex.showdialog.CustomDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertMessageTest {

    /**
     * The Material snackbar's text view, looked up on the host to tell whether a snackbar
     * appeared.
     */
    private static final int SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text;

    @Rule
    public Backend backend = new Backend();

    @After
    public void realClock() {
        // Without this the fixed clock set by a test would carry over into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theDownloadedMessageShowsASnackbarThenItsDialogAndNotAgainWithinTwoHours() {
        backend.data.addAlertMessage("en", "Maintenance", "Service stops tonight",
                "The service stops tonight from 22:00 to 23:00.");
        AppCompatActivity host = host();
        download(host, Consts.ACCESS_TOKEN_PUBLIC);

        clock(15, 0);
        // First show at 15:00 on the fixed date.
        TextView snackbar = show(host);
        assertEquals("Service stops tonight", snackbar.getText().toString());
        ((View) snackbar.getParent()).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message dialog is the first fragment in the host's fragment manager once the looper
        // has run.
        Dialog dialog = ((CustomDialog) host.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals("Maintenance", ((TextView) dialog.findViewById(R.id.titleDialog)).getText().toString());
        assertEquals("The service stops tonight from 22:00 to 23:00.",
                ((TextView) dialog.findViewById(R.id.descriptionDialog)).getText().toString());
        // The message dialog shows only its OK button.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_dialog).getVisibility());

        clock(16, 59);
        // At 16:59, 1 h 59 min after the first show, nothing appears; at 17:01, 2 h 1 min after,
        // it shows again. A new host each time means an old snackbar cannot be found.
        assertNull(show(host()));
        clock(17, 1);
        assertNotNull(show(host()));
    }

    @Test
    public void aRefusedDownloadLeavesNoMessageAndAMissingLanguageIsRefusedByTheLibrary() {
        backend.data.addAlertMessage("en", "Maintenance", "Service stops tonight", "Long text");
        AppCompatActivity host = host();
        download(host, Consts.ACCESS_TOKEN_PUBLIC);
        // The second download is refused for its token, yet its callback still fires, and
        // afterwards no message is left to show.
        download(host, "not-a-token");

        assertNull(show(host));
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> new AlertMessage(host, root(), Consts.ACCESS_TOKEN_PUBLIC, null, "findmycar").downloadAndSaveAlertMessages(null));
        assertEquals("URL server, accesstoken and langCode can't be null", refused.getMessage());
    }

    /** The root AlertMessage is given: it adds /api/v1/mobilemessages/list/<lang> itself. */
    private String root() {
        // Drops the /api/v1/ part of the server root, since AlertMessage adds its own path after
        // the root.
        return backend.server.root().replace("/api/v1/", "");
    }

    private void download(AppCompatActivity host, String token) {
        // A one-element array, so the callback can flag completion to waitUntil.
        boolean[] saved = {false};
        new AlertMessage(host, root(), token, "en", "findmycar").downloadAndSaveAlertMessages(() -> saved[0] = true);
        Backend.waitUntil(() -> saved[0]);
    }

    /** Shows the stored message as a screen would on opening; the snackbar's text, or null. */
    private TextView show(AppCompatActivity host) {
        // Shows into the activity's content view with "Read" as the action label.
        new AlertMessage(host, root(), Consts.ACCESS_TOKEN_PUBLIC, "en", "findmycar").showAlertMessageIfExists(
                (ViewGroup) host.findViewById(android.R.id.content), host, "Read", host.getSupportFragmentManager(),
                R.color.colorPrimary);
        // Runs the main looper so a snackbar, if any, is added before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no snackbar was shown.
        return host.findViewById(SNACKBAR_TEXT);
    }

    private static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void clock(int hour, int minute) {
        // A fixed date and minute for every test, so time gaps are exact.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 14, hour, minute).getMillis());
    }
}
