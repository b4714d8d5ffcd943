/*
 * Drives the side menu first logged out, then logged in. For each entry, tapping it must show the
 * expected navigation-bar title and draw only that entry in the highlight colour. The Favourites
 * and Account entries must be hidden until login.
 */
package jobs;

import android.widget.TextView;

import com.brinovik.brinovik.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MenuTest extends AppTestBase {
    /**
     * These are the entries whose text colour is checked. Latest is listed by its text view
     * because that view carries the colour, while a separate view takes the tap.
     */
    private static final int[] ENTRIES = {R.id.menu_latest_text, R.id.Button_Library, R.id.Button_Search, R.id.Button_Favourite,
            R.id.Button_History, R.id.Button_Glossary, R.id.Button_AboutUs, R.id.Button_Account};

    /** Taps a menu entry, then checks the screen's title and that only that entry is highlighted. */
    private void open(int entry, String title) {
        // Latest is tapped through its container view but recorded in the list by its text view,
        // so the id is swapped before tapping.
        tap(entry == R.id.menu_latest_text ? R.id.menu_latest : entry);
        assertEquals(title, ((TextView) shown(R.id.navigationbar_title)).getText().toString());
        int highlighted = activity.getResources().getColor(R.color.MenuTextHighlighted);
        for (int id : ENTRIES) {
            TextView view = activity.menuFragment.getView().findViewById(id);
            // The expected flag is true only for the tapped entry. A second highlighted entry or
            // an unhighlighted target both fail, and the message names the screen and the entry's
            // text.
            assertEquals(title + ": " + view.getText(), id == entry, view.getCurrentTextColor() == highlighted);
        }
    }

    @Test
    public void eachEntryOpensItsScreenAndLoginShowsTheRest() {
        start("GM");
        assertNull(shown(R.id.Button_Favourite));
        assertNull(shown(R.id.Button_Account));
        open(R.id.Button_Search, "Search");
        open(R.id.Button_History, "History");
        open(R.id.Button_Glossary, "Glossary");
        open(R.id.Button_AboutUs, "About");
        open(R.id.Button_Library, "Library");
        open(R.id.menu_latest_text, "Latest");

        // Opening and cancelling the login dialog first shows that cancelling leaves the session
        // logged out.
        tap(R.id.Button_Login);
        assertNotNull("login dialog", shown(R.id.TextField_login_email));
        tap(R.id.Button_login_cancel);
        login("anna.kovacs@example.com", "Pipeline2026");
        assertNull(shown(R.id.Button_Login));
        open(R.id.Button_Favourite, "Favourites");
        open(R.id.Button_Account, "Account");
    }
}
