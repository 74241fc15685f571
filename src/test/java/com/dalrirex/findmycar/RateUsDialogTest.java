/*
 * Checks `RateUsDialog`'s two-step prompt. Cancelling the first dialog brings up the second, and
 * cancelling that one stops all further showings until `restoreShowDialogs`. A second
 * `RateUsDialog` on the same host stays silent too, so the choice is not held only in one object.
 * The helpers idle the main looper, then scan the host's fragments to find the one dialog that is
 * showing.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalrirex.libs.rateusdialog.RateUsDialog;
import com.dalrirex.showdialog.CustomDialog;
import com.dalrirex.showdialog.ShowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    @Test
    public void cancellingBothDialogsMeansNeverAgainUntilRestored() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RateUsDialog rateUs = rateUs(host);
        boolean[] rated = {false};
        rateUs.setOnDialog1ButtonOkListener(() -> rated[0] = true);

        rateUs.showDialogs();
        click(shown(host, "Do you like the app?"), R.id.cancel_dialog);
        click(shown(host, "Not now. Ask again?"), R.id.cancel_dialog);
        assertNull(shown(host, null));
        rateUs.showDialogs();
        // A new instance on the same host also shows nothing after both cancels.
        rateUs(host).showDialogs();
        assertNull(shown(host, null));

        rateUs.restoreShowDialogs();
        rateUs.showDialogs();
        // OK on the first dialog calls the listener and brings up no second dialog.
        click(shown(host, "Do you like the app?"), R.id.ok_dialog);
        assertTrue(rated[0]);
        assertNull(shown(host, null));
    }

    /** Two dialogs as a caller makes them, always shown (100 %) when not turned off. */
    private static RateUsDialog rateUs(AppCompatActivity host) {
        ShowDialog first = new ShowDialog(host, host.getSupportFragmentManager(), "Rate us", "Do you like the app?", R.color.colorPrimary);
        ShowDialog second = new ShowDialog(host, host.getSupportFragmentManager(), "Rate us", "Not now. Ask again?", R.color.colorPrimary);
        RateUsDialog rateUs = new RateUsDialog(host, first, second);
        rateUs.setPercentToShow(100);
        return rateUs;
    }

    /** The showing dialog (its text must be the given one), or null when none shows. */
    private static Dialog shown(AppCompatActivity host, String description) {
        // Lets pending fragment transactions commit before the fragments are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog showing = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // Assumes every fragment on the host is a `CustomDialog`.
            Dialog d = ((CustomDialog) f).getDialog();
            if (d != null && d.isShowing()) {
                // At most one dialog may be showing at a time.
                assertNull(showing);
                showing = d;
            }
        }
        if (description != null) {
            // If a text is expected but nothing shows, `showing` is null and the test fails here.
            assertEquals(description, ((TextView) showing.findViewById(R.id.descriptionDialog)).getText().toString());
        }
        return showing;
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every button press must close its dialog.
        assertFalse(dialog.isShowing());
    }
}
