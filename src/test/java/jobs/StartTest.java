/*
 * Checks the first start: the default settings and filters written, Latest page 0 stored in the
 * database, and the list split under a date header per day, with the menu view behind the content.
 * A second test checks that the GM type groups Latest under issue headers of month and year
 * instead.
 */
package jobs;

import android.view.ViewGroup;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Page;
import database.datasources.PagesDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tools.Enumerators.PageType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the first run writes the defaults, fetches Latest page 0 and shows it with the menu behind. */
public class StartTest extends AppTestBase {
    /**
     * A day header such as "3 November 2026": a day of one or two digits, a capitalised month name
     * and a four-digit year.
     */
    private static final String DATE = "\\d{1,2} [A-Z][a-z]+ \\d{4}";

    @Test
    public void firstRunWritesDefaultsAndShowsLatestByDateWithTheMenuBehind() {
        start("GMT");
        SettingsManager settings = SettingsManager.getInstance();
        assertEquals(15, settings.getPreferences().getInt("textScaleFactor", 0));
        assertTrue(settings.getPreferences().contains("logged") && !settings.getLogged());
        // Each filter is written as its page type and name, so the comparison checks the kind and
        // the stored order as well as the names.
        List<String> filters = new ArrayList<String>();
        for (Page page : settings.getMyFilters()) {
            filters.add(page.getPageType() + " " + page.getPageName());
        }
        assertEquals(Arrays.asList("PageTypeRegion Europe", "PageTypeCategory LNG", "PageTypeCategory Demand", "PageTypeRegion Australasia",
                "PageTypeCategory Power Generation"), filters);

        PagesDataSource pages = new PagesDataSource();
        pages.open();
        // Ten articles match the server's page size, so exactly one full page was fetched and
        // stored.
        assertEquals(10, pages.getArticleInPage(PageType.PageTypeLatest, "latest", 0).size());
        pages.close();

        // 1012 and 1011 share today's header, 1010 opens yesterday's.
        List<String> texts = texts();
        int first = texts.indexOf("Nordhaven storage sites reach 94% ahead of cold snap");
        int second = texts.indexOf("Kestrel LNG signs 15-year supply deal with Pacific buyer");
        int third = texts.indexOf("Regulator opens consultation on hydrogen blending limits");
        // texts lists the texts in screen order, so the entry just before a title is its header
        // when a new day starts there; first > 0 ensures that such an entry exists.
        assertTrue(texts.toString(), first > 0 && texts.get(first - 1).matches(DATE) && texts.get(third - 1).matches(DATE));
        assertFalse(texts.toString(), texts.get(first - 1).equals(texts.get(third - 1)));
        assertFalse(texts.toString(), String.join("|", texts.subList(first, second)).matches(".*" + DATE + ".*"));

        // The menu lies behind the content, which shows Latest.
        ViewGroup sliding = activity.getSlidingMenu();
        // In SlidingMenu the menu layer is added first and the content layer second, so child 0
        // must hold the menu and child 1 the article list.
        assertNotNull(sliding.getChildAt(0).findViewById(R.id.Button_Search));
        assertNotNull(sliding.getChildAt(1).findViewById(R.id.listArticles));
        assertNotNull(shown(R.id.listArticles));
    }

    @Test
    public void gmGroupsLatestByIssue() {
        start("GM");
        List<String> texts = texts();
        int first = texts.indexOf("Europe's storage strategy faces its toughest test");
        int second = texts.indexOf("Why Asian spot premiums are narrowing");
        // GM headers carry only a month and year, so both titles of that issue must sit under one
        // "December 2026" header, with none between them.
        assertTrue(texts.toString(), first > 0 && second > first && texts.get(first - 1).equals("December 2026"));
        assertFalse(texts.toString(), texts.subList(first, second).contains("December 2026"));
    }
}
