/*
 * Checks the Library screen for the GM app type. Issues from the test server are stored with their
 * cover paths, and a cover gallery shows the selected issue's title and articles. Year tokens
 * group the issues, and tapping a cover opens that issue with its articles listed oldest first.
 * Selection and token taps act directly on the views, each followed by an idle so the screen can
 * redraw.
 */
package jobs;

import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import database.datasources.IssuesDataSource;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends AppTestBase {
    @Test
    public void libraryGroupsIssuesSelectsCoverAndOpensIssueOldestFirst() {
        start("GM");
        IssuesDataSource stored = new IssuesDataSource();
        stored.open();
        // Issue 21 is already stored with its cover path before the Library is opened.
        assertEquals("covers/gm-21.png", stored.getIssueWithId(21).getCoverURL());
        stored.close();
        tap(R.id.Button_Library);
        // The Last 12 months group opens with June 2026 selected and its articles listed below the
        // covers.
        assertTrue(texts().toString(), texts().contains("Last 12 months"));
        assertEquals("June 2026", ((TextView) shown(R.id.library_issue_title)).getText().toString());
        assertTrue(texts().toString(), texts().contains("Biomethane scales up in farm country"));

        // The user swipes to the next cover, then taps it.
        Gallery covers = shown(R.id.coverflowReflect);
        // Moving the selection to index 1 changes the title and replaces the article list with
        // that issue's own.
        covers.setSelection(1);
        idle(200);
        assertEquals("October 2026", ((TextView) shown(R.id.library_issue_title)).getText().toString());
        assertFalse(texts().contains("Biomethane scales up in farm country"));
        // Clicking position 1 with id 1 opens the issue at the selected cover.
        covers.performItemClick(covers.getSelectedView(), 1, 1);
        idle(200);

        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("October 2026"));
        int oldest = texts.indexOf("The economics of small-scale LNG in island grids");
        int middle = texts.indexOf("Methane rules reshape upstream reporting");
        int newest = texts.indexOf("Turkey's hub ambitions meet pricing reality");
        // Positions in the text list prove the order: oldest before middle before newest.
        assertTrue(texts.toString(), 0 <= oldest && oldest < middle && middle < newest);

        // Back in the Library, the last token is the oldest year, which holds the March 2025 issue.
        tap(R.id.button_back);
        ViewGroup tokens = shown(R.id.layout_token);
        // The last token child is the oldest year.
        tokens.getChildAt(tokens.getChildCount() - 1).performClick();
        idle(200);
        assertEquals("March 2025", ((TextView) shown(R.id.library_issue_title)).getText().toString());
        // After Last 12 months, one tap shows that year again.
        tokens.getChildAt(0).performClick();
        idle(200);
        tokens.getChildAt(tokens.getChildCount() - 1).performClick();
        idle(200);
        assertEquals("March 2025", ((TextView) shown(R.id.library_issue_title)).getText().toString());
    }
}
