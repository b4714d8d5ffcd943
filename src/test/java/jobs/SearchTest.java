/*
 * Tests the search screen end to end by tapping its views under Robolectric against the local
 * publication server, then reading the JSON body the server last received to check what was sent.
 * Keywords, a start date picked in a DatePicker dialog and region or category filters ticked in a
 * filter dialog become tokens and request fields. The tests also cover a search kept across a
 * restart of the activity, paging when the list is scrolled to its end, a second search refused
 * while one is pending, the "No Results Found" case, and the static request builder, whose empty
 * criteria are left out of the request.
 */
package jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import background.SettingsManager;

import network.JSONRequestor_search;

import com.brinovik.brinovik.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import ui.Activities.BaseActivity;
import ui.CustomView.CellFilter;
import ui.CustomView.TokenSearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {
    /**
     * Title the first test waits for as the sign that search results have been shown, both after
     * the search and after the restart.
     */
    private static final String BALTIC = "Baltic interconnector returns to full capacity after repairs";

    @Test
    public void searchSendsKeywordsDatesAndFiltersAndKeepsTheLastSearch() throws Exception {
        // The argument to start is the article type that requests carry, as the request-builder
        // test checks with "GM".
        start("GMT");
        tap(R.id.Button_Search);
        type(R.id.editText_search_keywords, "capacity");

        // The day three days back in GMT is picked in the dialog, and the expected dateStart is
        // then derived from it in the same zone.
        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        from.add(Calendar.DAY_OF_MONTH, -3);
        tap(R.id.editText_search_dateStart);
        ((DatePicker) shown(R.id.DatePickerDialog_DatePicker)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        tap(R.id.DatePickerDialog_Button_set);
        // the start of a day is 06:00 GMT
        from.set(Calendar.HOUR_OF_DAY, 6);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        // This check runs after the hour is moved, but the dd MMMM yyyy pattern ignores the time,
        // so only the picked day is compared.
        assertTrue(texts().toString(), texts().contains(new SimpleDateFormat("dd MMMM yyyy", Locale.UK).format(from.getTime())));

        tap(R.id.button_search_add_filters);
        tickFilter("Europe");
        tickFilter("LNG");
        tap(R.id.FilterPickerDialog_Button_Set);
        assertTrue(texts().toString(), texts().contains("Europe") && texts().contains("LNG"));
        // a token shows its delete button once tapped, also after another token closed it;
        // deleting it takes the filter out
        View lng = token("LNG");
        // performClick returns true only when the view has a click listener, so this also proves
        // that both tokens react to taps.
        assertTrue(lng.performClick() && token("Europe").performClick() && lng.performClick());
        assertEquals(View.VISIBLE, lng.findViewById(R.id.token_layout_delete).getVisibility());
        assertTrue(lng.findViewById(R.id.token_layout_delete).performClick());
        // token gives null once no TokenSearchView with that name is left in the filter row.
        assertEquals(null, token("LNG"));

        tap(R.id.button_search_commit);
        waitUntil(() -> texts().contains(BALTIC));
        // getLastRequest is the raw body of the latest POST, so this is the request made by the
        // commit tap, parsed back into JSON.
        JSONObject search = new JSONObject(server.getLastRequest()).getJSONObject("search");
        assertEquals("[\"capacity\"]", search.getJSONArray("keyword").toString());
        // Only Europe remains because the LNG token was deleted; with no category left, the
        // categories key is omitted rather than sent empty.
        assertEquals("[\"Europe\"]", search.getJSONArray("regions").toString());
        assertFalse(search.has("categories"));
        // The date is sent in seconds, so the millisecond time of 06:00 GMT on the picked day is
        // divided by 1000.
        assertEquals(from.getTimeInMillis() / 1000, search.getLong("dateStart"));
        assertFalse(search.has("dateEnd"));

        // the app started again shows the last search: its words, filter and results
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle(300);
        tap(R.id.Button_Search);
        waitUntil(() -> texts().contains(BALTIC));
        assertTrue(texts().toString(), texts().contains("capacity") && texts().contains("Europe"));
    }

    @Test
    public void searchPagesRefusesASecondSearchWhilePendingAndSaysWhenNothingFound() {
        start("GMT");
        tap(R.id.Button_Search);
        View commit = shown(R.id.button_search_commit);
        // Both clicks happen before any answer can arrive, so the second one finds the first
        // search still pending and opens the refusal dialog.
        assertTrue(commit.performClick() && commit.performClick());
        assertTrue(texts().toString(), texts().contains("A search is already being performed. Please wait before trying again."));
        // Closes the refusal dialog so that the later taps reach the search screen.
        tap(R.id.Button_dialog_generic_single);

        // no criteria: all 12 articles, 10 a page; reaching the end of the list asks for page 1
        waitUntil(() -> texts().contains("Nordhaven storage sites reach 94% ahead of cold snap"));
        ListView list = shown(R.id.listArticles);
        // Each attempt scrolls to the last article row, leaving the footer out, until a title from
        // page 1 appears. With the server's 10-article pages, 12 articles give page 0 ten and page
        // 1 the last two.
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
            return texts().contains("Central Asian pipeline tariffs revised under new agreement");
        });
        assertTrue(server.getLastRequest(), server.getLastRequest().contains("\"pageNumber\":1"));

        // the answer ended the pending search, so another one goes ahead
        type(R.id.editText_search_keywords, "nowhere");
        tap(R.id.button_search_commit);
        waitUntil(() -> texts().contains("No Results Found"));
    }

    @Test
    public void clearedDatesCancelledOrUntickedFiltersAndRepeatedWordsAreNotSent() throws Exception {
        start("GMT");
        tap(R.id.Button_Search);
        // Leading, trailing and repeated spaces and the repeated "gas" must be dropped; the
        // keyword check at the end expects exactly two words.
        type(R.id.editText_search_keywords, "  gas   LNG gas ");
        // Eight hours behind GMT, the field shows the day picked and the picker opens on it again.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only inside the try, and the finally restores it, so later
        // steps and tests run in the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            tap(R.id.editText_search_dateStart);
            ((DatePicker) shown(R.id.DatePickerDialog_DatePicker)).updateDate(2026, Calendar.NOVEMBER, 3);
            tap(R.id.DatePickerDialog_Button_set);
            // The picked day is stored as 06:00 GMT, which is 22:00 on 2 November at eight hours
            // behind. Showing and reopening "03" proves that the field and picker do not convert
            // the stored time in the default zone.
            assertTrue(texts().toString(), texts().contains("03 November 2026"));
            tap(R.id.editText_search_dateStart);
            assertEquals(3, ((DatePicker) shown(R.id.DatePickerDialog_DatePicker)).getDayOfMonth());
            tap(R.id.DatePickerDialog_Button_set);
        } finally {
            TimeZone.setDefault(zone);
        }
        tap(R.id.editText_search_dateStart);
        tap(R.id.DatePickerDialog_Button_set);
        // The start date is set again and then cleared with its delete button, so no dateStart may
        // be sent.
        tap(R.id.editText_search_dateStart_delete);
        tap(R.id.editText_search_dateEnd);
        // Cancelling the end picker must leave the end date unset, so the pattern check below
        // finds no date text at all.
        tap(R.id.DatePickerDialog_Button_cancel);
        assertFalse(texts().toString(), texts().stream().anyMatch(text -> text.matches("\\d\\d .* \\d{4}")));

        tap(R.id.button_search_add_filters);
        tickFilter("Europe");
        tap(R.id.FilterPickerDialog_Button_Set);
        tap(R.id.button_search_add_filters);
        tickFilter("Africa");
        // A tick made in a dialog that is then cancelled must not create a token.
        tap(R.id.FilterPickerDialog_Button_Cancel);
        assertEquals(null, token("Africa"));
        tap(R.id.button_search_add_filters);
        // Ticking an already chosen filter again and setting it removes that filter, so no filter
        // is left to send.
        tickFilter("Europe");
        tap(R.id.FilterPickerDialog_Button_Set);
        assertEquals(null, token("Europe"));

        tap(R.id.button_search_commit);
        // The request is read only after the stored search timestamp is back at 0, which the test
        // takes as the end of this search.
        waitUntil(() -> SettingsManager.getInstance().getSearchTimestamp() == 0);
        JSONObject search = new JSONObject(server.getLastRequest()).getJSONObject("search");
        // A single key means that the dates, regions and categories were all left out and only the
        // keywords were sent.
        assertEquals(1, search.length());
        JSONArray keywords = search.getJSONArray("keyword");
        // The words are compared as a set because their order in the array is not fixed; the
        // length check then rules out duplicates.
        assertEquals(new HashSet<String>(Arrays.asList("gas", "LNG")), new HashSet<String>(Arrays.asList(keywords.getString(0), keywords.getString(1))));
        assertEquals(2, keywords.length());
    }

    @Test
    public void searchRequestLeavesOutEmptyCriteria() throws Exception {
        start("GM");
        // Arguments are keywords, dateStart, dateEnd, categories, regions and page number. Here a
        // null, 0, -1 or empty set each counts as absent, so the search object is empty and no
        // pageNumber is sent.
        JSONObject empty = JSONRequestor_search.getRequest(null, 0L, -1L, new HashSet<String>(), null, -1);
        assertEquals("search_for_articles", empty.getString("request"));
        assertEquals("GM", empty.getString("articleType"));
        assertFalse(empty.has("pageNumber"));
        assertEquals("{}", empty.getJSONObject("search").toString());

        JSONObject full = JSONRequestor_search.getRequest(Collections.singleton("gas"), 1500000000L, 1500086400L,
                Collections.singleton("LNG"), Collections.singleton("Europe"), 0);
        // Page 0 is sent, unlike -1, so only a negative page number is left out.
        assertEquals(0, full.getInt("pageNumber"));
        // The object is compared as text, so the order in which the keys are put in counts too.
        // The dates are one day apart: 1500086400 − 1500000000 = 86400 seconds.
        assertEquals("{\"categories\":[\"LNG\"],\"regions\":[\"Europe\"],\"dateStart\":1500000000,\"dateEnd\":1500086400,\"keyword\":[\"gas\"]}",
                full.getJSONObject("search").toString());
    }

    /**
     * The filter dialog's list also has the id listArticles. Only rows on screen exist as
     * children, so each position is scrolled to and given 20 ms to lay out before its visible
     * cells are searched by page name.
     */
    private void tickFilter(String name) {
        ListView list = shown(R.id.listArticles);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            idle(20);
            for (int c = 0; c < list.getChildCount(); c++) {
                View cell = list.getChildAt(c);
                if (cell instanceof CellFilter && ((CellFilter) cell).page.getPageName().equals(name)) {
                    // The click goes through performItemClick with the cell's adapter position, as
                    // a real tap on the row would, so the dialog's item listener toggles the
                    // filter.
                    list.performItemClick(cell, list.getPositionForView(cell), 0);
                    return;
                }
            }
        }
        // Failing here names the missing filter instead of letting a later assertion fail for an
        // unclear reason.
        throw new AssertionError("no filter " + name);
    }

    private View token(String name) {
        ViewGroup tokens = shown(R.id.layout_filters);
        for (int i = 0; i < tokens.getChildCount(); i++) {
            if (tokens.getChildAt(i) instanceof TokenSearchView && ((TokenSearchView) tokens.getChildAt(i)).page.getPageName().equals(name)) {
                return tokens.getChildAt(i);
            }
        }
        return null;
    }
}
