package jobs;

import android.content.Intent;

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
        assertTrue(texts().toString(), texts().contains("LNG Business Review "));

        tap(R.id.button_aboutus_content_feedback);
        assertEmail("editor@newsdesk.example", "LNG Business Review Android Application - Content Feedback");
        tap(R.id.button_aboutus_technical_support);
        assertEmail("app.support@newsdesk.example", "LNG Business Review Android Application - Technical Support");
    }

    private void assertEmail(String address, String subject) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {address}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
