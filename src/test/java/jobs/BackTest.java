/*
 * Drives the main activity under Robolectric to check screen history. Screens reached by taps, or
 * pushed with the last pushFragment flag set, are revisited in reverse order by the on-screen back
 * button, the back key or goBack. Once history is empty, one more back starts the home launcher
 * and leaves the article list in place. The two helpers send a whole key press and read the next
 * started activity.
 */
package jobs;

import android.content.Intent;
import android.view.KeyEvent;

import com.brinovik.brinovik.R;

import org.junit.Test;

import tools.Enumerators.AppViewMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: back buttons and the back key walk the screen history, then go to the home screen. */
public class BackTest extends AppTestBase {
    /**
     * Both the down and the up event are sent, so the activity gets the full press whichever event
     * it acts on; idle(100) then runs the queued screen change.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    /**
     * getNextStartedActivity also takes the intent off Robolectric's queue, so later checks see
     * only newer starts; a null here fails the test on getAction.
     */
    private void assertWentHome() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backReturnsThroughScreensThenGoesHome() {
        start("GMT");
        assertNull(shown(R.id.button_back));
        tap(R.id.Button_Search);
        tap(R.id.Button_AboutUs);
        assertNotNull(shown(R.id.button_aboutus_technical_support));
        tap(R.id.button_back);
        assertNotNull(shown(R.id.button_search_commit));
        pressBack();
        assertNotNull(shown(R.id.listArticles));
        assertNull(shown(R.id.button_back));
        // At Latest with an empty history, nothing has been started yet; only the next back press
        // leaves for home.
        assertNull(shadowOf(activity).getNextStartedActivity());
        pressBack();
        assertWentHome();
        assertNotNull(shown(R.id.listArticles));

        // Logging in from another screen shows Latest with an empty history.
        tap(R.id.Button_Glossary);
        login("anna.kovacs@example.com", "Pipeline2026");
        assertNull(shown(R.id.button_back));
        pressBack();
        assertWentHome();
    }

    @Test
    public void backSkipsEntriesOfTheCurrentScreenAndHistoryKeeps76() {
        start("GMT");
        activity.pushFragment(AppViewMode.AppViewModeAbout, null, null, false, true);
        activity.pushFragment(AppViewMode.AppViewModeSearch, null, null, false, true);
        // About shown again without being recorded: its older entry is now the current screen.
        activity.pushFragment(AppViewMode.AppViewModeAbout, null, null, false, false);
        // goBack passes over the About entry because About is already showing, and lands on Latest
        // with nothing left to go back to.
        activity.goBack();
        idle(600);
        assertNotNull(shown(R.id.listArticles));
        assertFalse(activity.canGoBack());

        // 77 screens are left, one more than history keeps.
        for (int i = 0; i < 77; i++) {
            activity.pushFragment(i % 2 == 0 ? AppViewMode.AppViewModeSearch : AppViewMode.AppViewModeAbout, null, null, false, true);
        }
        // Alternating Search and About keeps neighbouring entries different, so each goBack steps
        // exactly one entry; 76 steps use up history although 77 screens were left.
        for (int i = 0; i < 76; i++) {
            assertTrue(activity.canGoBack());
            activity.goBack();
        }
        assertFalse(activity.canGoBack());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With history used up, one more goBack goes home instead of failing.
        activity.goBack();
        assertWentHome();
    }
}
