/*
 * Walks the glossary screen: the term list under letter headers, filtering by typed text,
 * expanding a row to show its explanation in a WebView, following a link inside an explanation to
 * another term, and the empty state, whose button starts an email chooser asking for the missing
 * word to be added.
 */
package jobs;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brinovik.brinovik.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GlossaryTest extends AppTestBase {
    @Test
    public void termsFilterExpandFollowLinkAndAskForMissingWord() {
        start("GMT");
        tap(R.id.Button_Glossary);
        // Letter headers such as B and C are listed among the terms themselves.
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("B", "Bcm (Billion cubic metres)", "Boil-off gas", "C")));

        // Filtering ignores case: "hub" matches Henry Hub and Hub price, and their H header stays.
        type(R.id.editText_search_glossary, "hub");
        idle(100);
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("H", "Henry Hub", "Hub price")));
        assertFalse(texts().contains("Bcm (Billion cubic metres)"));

        // tapRow returns the tapped row; the idle gives it time to expand before its explanation's
        // loaded HTML is read.
        View row = tapRow(shown(R.id.listWords), "Henry Hub");
        idle(400);
        WebView explanation = row.findViewById(R.id.WebView_Glossary_Explanation);
        assertTrue(explanation.isShown());
        assertTrue(shadowOf(explanation).getLastLoadDataWithBaseURL().data.contains("benchmark for natural gas in the United States"));

        // The user taps the MMBtu link in the explanation.
        shadowOf(explanation).getWebViewClient().shouldOverrideUrlLoading(explanation, "file:///android_asset/MMBtu");
        // Following a link clears the search text and expands the linked term, whose row is found
        // by its tag.
        idle(700);
        assertEquals("", ((android.widget.EditText) shown(R.id.editText_search_glossary)).getText().toString());
        ListView list = shown(R.id.listWords);
        WebView linked = list.findViewWithTag("MMBtu").findViewById(R.id.WebView_Glossary_Explanation);
        assertTrue(linked.isShown());
        assertTrue(shadowOf(linked).getLastLoadDataWithBaseURL().data.contains("energy unit"));

        // The trailing space is kept: the message and the email both quote the text exactly as
        // typed.
        type(R.id.editText_search_glossary, "zzgas ");
        idle(100);
        assertTrue(texts().toString(), texts().contains("The word \"zzgas \" cannot be found in the glossary."));
        tap(R.id.Button_empty_glossary_add);
        // The email goes through a chooser; the wrapped intent in EXTRA_INTENT carries address,
        // subject and body.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("editor@newsdesk.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Additional glossary term", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please add the term \"zzgas \" to the glossary", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
