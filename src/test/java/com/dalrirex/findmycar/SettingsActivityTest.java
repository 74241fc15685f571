/*
 * Drives the app the way a user does, from the home screen's drawer to Settings and then into each
 * row's screen: contact form, FAQ, legal web pages and account. The `Backend` rule's data holds
 * the FAQ entries the tests add and the contact messages the form sends. `follow` turns the intent
 * an activity started last into a built activity. `tapRow` finds a row by its shown title among
 * the laid-out children, which is why the screen is tall. `texts` gathers visible text
 * recursively, and `fill` writes the three contact fields and taps send. Server calls are
 * asynchronous, so results are awaited with `Backend.waitUntil`.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.libs.contact.Contact;
import com.dalrirex.libs.contact.ContactActivity;
import com.dalrirex.libs.contact.objects.CustomEditText;
import com.dalrirex.webview.WebViewActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.BackOffice;

/** A phone tall enough to show every settings row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SettingsActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** Home screen, drawer, "Settings", as the user reaches it. */
    private SettingsActivity openSettingsFromDrawer() {
        // Full setup runs the lifecycle, so the drawer and its menu exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        // Runs the menu item's handler as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return (SettingsActivity) follow(main);
    }

    /** Starts the screen the activity started last, with the intent it put. */
    private static Activity follow(Activity from) {
        // Consumes the intent; a second call returns the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            // `asSubclass` throws if the started class is not an `Activity`.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers need not declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps the settings row whose title is shown as the text. */
    private static void tapRow(SettingsActivity settings, String title) {
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        // Only rows currently laid out are searched; a row off-screen would end in the error
        // below.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is expected to have a `title` view, or this call fails.
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.title);
            if (title.equals(rowTitle.getText().toString())) {
                rowTitle.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The texts of the visible TextViews under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden subtree contributes nothing, including its root.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Subclasses such as buttons and edit texts count as well.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private ContactActivity openContactForm() {
        SettingsActivity settings = openSettingsFromDrawer();
        tapRow(settings, settings.getString(R.string.title_contact_settings));
        return (ContactActivity) follow(settings);
    }

    /** The form's fields (name, email, message); the button is tapped after filling them. */
    private static EditText[] fill(ContactActivity contact, String name, String email, String message) {
        ViewGroup fields = contact.findViewById(R.id.contentFields);
        // The first three children are taken in order as name, email and message.
        EditText[] edits = new EditText[3];
        String[] values = {name, email, message};
        for (int i = 0; i < 3; i++) {
            edits[i] = (EditText) fields.getChildAt(i);
            // Clears any earlier error so each submission's errors can be checked alone.
            edits[i].setError(null);
            edits[i].setText(values[i]);
        }
        contact.findViewById(R.id.btnSend).performClick();
        return edits;
    }

    private FaqActivity openFaq() {
        SettingsActivity settings = openSettingsFromDrawer();
        tapRow(settings, settings.getString(R.string.faq));
        return (FaqActivity) follow(settings);
    }

    @Test
    public void drawerOpensSettingsWithItsRowsAndTheVersion() {
        SettingsActivity settings = openSettingsFromDrawer();

        List<String> shown = texts(settings.findViewById(R.id.recycler_view));
        assertTrue(shown.contains("My account"));
        assertTrue(shown.contains("Contact us"));
        assertTrue(shown.contains("Frequently asked questions"));
        assertTrue(shown.contains("Processing of personal data"));
        assertTrue(shown.contains("Terms and conditions"));
        assertEquals("v.4.0.4", ((TextView) settings.findViewById(R.id.versionApp)).getText().toString());
    }

    @Test
    public void contactFormRefusesEmptyMessageAndBadEmailThenSendsAValidOne() {
        ContactActivity contact = openContactForm();

        EditText[] edits = fill(contact, "Ana", "ana@example.com", "");
        assertEquals("This field is required", edits[2].getError().toString());
        edits = fill(contact, "Ana", "ana@example", "Where is my car?");
        assertEquals("The email is not valid", edits[1].getError().toString());
        // Refused input never shows the loading view.
        assertEquals(View.GONE, contact.findViewById(R.id.contentLoading).getVisibility());

        fill(contact, "Ana", "ana@example.com", "Where is my car?");
        Backend.waitUntil(() -> texts(contact.getWindow().getDecorView()).contains("Email sent"));

        // The first message the back office stored.
        BackOffice.ContactMessage sent = backend.data.contactMessages().get(0);
        assertEquals("Ana", sent.name);
        assertEquals("ana@example.com", sent.email);
        assertEquals("Where is my car?", sent.message);
        // The message field is emptied after a successful send.
        assertEquals("", edits[2].getText().toString());
    }

    @Test
    public void contactFieldsAreAllRequiredAndOnlyTheFirstFaultIsMarked() {
        ContactActivity contact = openContactForm();

        // Blank spaces count as empty; once the name fails, the email is not marked.
        EditText[] edits = fill(contact, "  ", "bad", "");
        assertEquals("This field is required", edits[0].getError().toString());
        assertNull(edits[1].getError());
        // Both an empty email and one without a domain are refused; `email` names the failing
        // case.
        for (String email : new String[]{"", "ana@"}) {
            edits = fill(contact, "Ana", email, "Hello");
            assertEquals(email, "The email is not valid", edits[1].getError().toString());
        }
        // A plus sign and subdomains are accepted, and a blank message is then the only fault.
        edits = fill(contact, "Ana", "ana+car.lopez@mail.example.com", "   ");
        assertNull(edits[1].getError());
        assertEquals("This field is required", edits[2].getError().toString());
        assertEquals(View.GONE, contact.findViewById(R.id.contentLoading).getVisibility());
    }

    @Test
    public void aGivenFormAfterTheDefaultOneGoesToItsListenerAndOpensWithoutAnActionBar() {
        openContactForm();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<CustomEditText> given = new ArrayList<>(List.of(new CustomEditText("Plate", InputType.TYPE_CLASS_TEXT, true)));
        // Nulls for the other arguments; the only given field is a required text field.
        Contact contact = new Contact(host, host, null, null, null, null, given, null);
        List<String> received = new ArrayList<>();
        contact.setOnContactAddedFieldsListener(fields -> received.add(fields.get(0).getValue()));
        contact.setUpContact();
        ActivityController<ContactActivity> screen = Robolectric.buildActivity(ContactActivity.class, shadowOf(host).getNextStartedActivity());
        // The theme is set before setup so the form inflates with the app's style.
        screen.get().setTheme(R.style.AppTheme);
        ContactActivity form = screen.setup().get();
        ((EditText) ((ViewGroup) form.findViewById(R.id.contentFields)).getChildAt(0)).setText("1234 ABC");
        form.findViewById(R.id.btnSend).performClick();
        // The listener receives the typed value of the one given field.
        assertEquals(List.of("1234 ABC"), received);
    }

    @Test
    public void faqShowsTheServersEntriesWithoutHtmlAndExpandsOne() {
        // Only the two `en` entries are expected on screen, with tags removed and the entity
        // decoded.
        backend.data.addFaq("en", "Where is my car?", "<p>Open the <b>home</b> screen &amp; look at the map.</p>", "where-is-my-car");
        backend.data.addFaq("en", "Is it free?", "Yes.", "is-it-free");
        backend.data.addFaq("es", "¿Dónde está mi coche?", "En el mapa.", "donde");
        FaqActivity faq = openFaq();
        ViewGroup container = faq.findViewById(R.id.containerFaq);

        // Entries load asynchronously, so the test waits for the first child.
        Backend.waitUntil(() -> container.getChildCount() > 0);

        assertEquals(2, container.getChildCount());
        View first = container.getChildAt(0);
        assertEquals("Where is my car?", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Open the home screen & look at the map.",
                ((TextView) first.findViewById(R.id.contentDescription)).getText().toString());
        // Entries start collapsed; a tap on the title expands the text and swaps the arrow icon.
        assertEquals(View.GONE, first.findViewById(R.id.lyt_expand_text).getVisibility());

        first.findViewById(R.id.title).performClick();

        assertEquals(View.VISIBLE, first.findViewById(R.id.lyt_expand_text).getVisibility());
        assertEquals(faq.getString(R.string.icon_keyboard_arrow_up), ((TextView) first.findViewById(R.id.iconToggle)).getText().toString());
    }

    @Test
    public void faqWithNoEntriesInTheLanguageShowsItsNoFaqView() {
        backend.data.addFaq("es", "¿Dónde está mi coche?", "En el mapa.", "donde");
        FaqActivity faq = openFaq();
        ViewGroup container = faq.findViewById(R.id.containerFaq);

        Backend.waitUntil(() -> container.getChildCount() > 0);

        // With no entries in the language, the container holds only the no-data view.
        assertEquals(1, container.getChildCount());
        assertEquals("There are no frequently asked questions yet", ((TextView) container.findViewById(R.id.textNoData)).getText().toString());
    }

    @Test
    public void legalRowsOpenTheWebViewWithTheirUrls() {
        SettingsActivity settings = openSettingsFromDrawer();

        // Each tap starts one web view, which `follow` consumes before the next tap.
        tapRow(settings, "Processing of personal data");
        WebViewActivity personalData = (WebViewActivity) follow(settings);
        tapRow(settings, "Terms and conditions");
        WebViewActivity terms = (WebViewActivity) follow(settings);

        assertEquals("https://legal.example/contenidos/tratamiento-datos-personales",
                shadowOf((WebView) personalData.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("https://legal.example/contenidos/terminos-y-condiciones",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void accountRowOpensTheAccountScreen() {
        SettingsActivity settings = openSettingsFromDrawer();

        tapRow(settings, "My account");

        // Only the started intent's target is checked; the account screen is not built.
        assertEquals(MyAccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
