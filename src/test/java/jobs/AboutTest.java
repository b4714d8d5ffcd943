/*
 * Checks the About screen for the LNGBR app type: the app name it shows, that the line below it
 * sits lower rather than beside it, and that each of the two email buttons starts a chooser
 * wrapping a send intent with one recipient and a subject built from the shown name.
 */
package jobs;

import android.content.Intent;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestBase {
    @Test
    public void aboutNamesTheAppAndOpensEmailsToTheRightAddresses() {
        start("LNGBR");
        tap(R.id.Button_AboutUs);
        // The LNG app type's own name heads the screen and the emails' subjects.
        String name = ((TextView) shown(R.id.textView_app_name)).getText().toString();
        // The name is the assertion message, so a failure shows the text actually displayed.
        assertTrue(name, name.startsWith("LNG "));
        // "news reader" stands whole under the name, not squeezed beside it.
        assertTrue(shown(R.id.textView_gas_strategies).getTop() > shown(R.id.textView_app_name).getTop());

        tap(R.id.button_aboutus_content_feedback);
        // No space is added between the name and the suffix, so any separator has to come from the
        // displayed name.
        assertEmail("editor@newsdesk.example", name + "Android Application - Content Feedback");
        tap(R.id.button_aboutus_technical_support);
        assertEmail("app.support@newsdesk.example", name + "Android Application - Technical Support");
    }

    private void assertEmail(String address, String subject) {
        // Started intents are taken in start order, so the two calls check the feedback email and
        // then the support email.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {address}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
