/*
 * Tests the My Filters screen. It covers the list reached from the menu, the editor activity
 * started for a result, saving or cancelling the editor's choices, opening one filter's articles,
 * and a pull that fetches filters changed elsewhere. The editor is built by hand from the intent
 * the main activity started, and its result is handed back by hand. For that reason openEditor and
 * closeEditor must be called in pairs around each edit. The shared test server keeps the last
 * request it received, which the test reads to check what was sent.
 */
package jobs;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import ui.Activities.MyFiltersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

public class MyFiltersTest extends AppTestBase {
    @Test
    public void editorSavesOrCancelsFilterOpensItsListPullFetchesFilters() throws Exception {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        // The menu keeps its My Filters entry hidden; its own click handler opens the screen.
        activity.menuFragment.getView().findViewById(R.id.Button_MyFilters).performClick();
        // Gives the click time to switch screens before the list's texts are read.
        idle(100);
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("My Filters", "Europe", "LNG", "+  Add a filter")));

        // Picking Africa and then pressing back must discard the change. The result is
        // RESULT_CANCELED, and the two filters shown on entry (Europe and LNG) are still stored.
        MyFiltersActivity editor = openEditor();
        tapRow(editor.findViewById(R.id.listMyFilters), "Africa");
        editor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        closeEditor(editor);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(2, SettingsManager.getInstance().getMyFilters().size());

        editor = openEditor();
        tapRow(editor.findViewById(R.id.listMyFilters), "LNG");
        tapRow(editor.findViewById(R.id.listMyFilters), "Africa");
        // With LNG removed and Africa added, saving sends the remaining filters in list order with
        // positions 0 and 1, as the next assertion spells out.
        editor.findViewById(R.id.button_save).performClick();
        closeEditor(editor);
        // The save reaches the server asynchronously, so the test waits for the set_myFilters
        // request before checking its body.
        waitUntil(() -> server.getLastRequest().contains("set_myFilters"));
        assertTrue(server.getLastRequest(), server.getLastRequest().contains("\"myFilter\":[{\"name\":\"Europe\",\"type\":\"Region\",\"position\":0},{\"name\":\"Africa\",\"type\":\"Region\",\"position\":1}]"));
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Africa", "Europe")));
        assertFalse(texts().contains("LNG"));

        // A filter row opens a list holding only the articles that match it. The Nordhaven
        // article, which is not in Africa, must be absent.
        tapRow(shown(R.id.listMyFilters), "Africa");
        waitUntil(() -> texts().contains("Power sector gas burn rises across southern Africa"));
        assertFalse(texts().contains("Nordhaven storage sites reach 94% ahead of cold snap"));
        tap(R.id.button_back);

        // The same account changes its filters on another device; a pull here fetches them.
        HttpURLConnection other = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("{\"request\":\"set_myFilters\",\"token\":\"" + SettingsManager.getInstance().getToken()
                    + "\",\"myFilter\":[{\"name\":\"Demand\",\"type\":\"Category\",\"position\":0}]}").getBytes("UTF-8"));
        }
        // Reading the response makes the server finish handling the post before the pull asks for
        // filters.
        other.getInputStream().close();
        // The downward drag on the list is the pull gesture that triggers the refetch.
        drag(shown(R.id.listMyFilters), 10, 1000);
        waitUntil(() -> texts().contains("Demand"));
        assertFalse(texts().contains("Africa"));
        // The fetched list replaces the stored one rather than being merged with it, so Demand is
        // now first and Africa is gone.
        assertEquals("Demand", SettingsManager.getInstance().getMyFilters().get(0).getPageName());

        // Past its end the Africa list stops asking.
        assertNoMoreRequests();
    }

    private MyFiltersActivity openEditor() {
        tapRow(shown(R.id.listMyFilters), "Add a filter");
        // Pausing the main activity mirrors the system when the editor covers it. The started
        // intent is then read from the activity's shadow.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyFiltersActivity.class.getName(), request.intent.getComponent().getClassName());
        // The editor is built from the exact intent that was started, so it receives whatever
        // extras the main activity put in.
        return Robolectric.buildActivity(MyFiltersActivity.class, request.intent).setup().get();
    }

    /** Hands the editor's result back to BaseActivity as the system does when the editor finishes. */
    private void closeEditor(MyFiltersActivity editor) {
        assertTrue(editor.isFinishing());
        // The editor's own intent, result code and result data are delivered to the main activity
        // as its activity result.
        shadowOf(activity).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Resumes the main activity through the framework's internal resume method, so its
        // resume-time handling of the result also runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume", from(boolean.class, false), from(String.class, "editor"));
        // Leaves time for the result handling and any request it starts.
        idle(300);
    }
}
