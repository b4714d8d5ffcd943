/*
 * Builds and runs an article search screen: the user enters keywords, an optional start and end
 * day and a set of page filters shown as removable tokens, then commits the search. Commit stores
 * the criteria in SettingsManager, sends page 0 through JSONRequestor_search, and shows a spinner
 * in the list's empty view. Results come back through the getSearchPage callbacks, which feed the
 * CellArticleAdapter; the adapter later asks for more pages through requestPage, which re-reads
 * the stored criteria. The stored search timestamp is -1 before any search, a time in seconds
 * while one runs and 0 once it ends. That timestamp decides both the empty view and the 60-second
 * commit block.
 */
package ui.Fragments;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Page;
import database.datasources.ArticlesDataSource;
import database.datasources.PagesDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import libraries.ListViews.AmazingListView.adapters.CellArticleAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import network.JSONRequestor_search;
import network.utilities.NetworkUtilities;

import tools.Enumerators.AppViewMode;
import tools.Enumerators.PageType;
import tools.KeyboardManager;
import tools.Session.SessionManager;

import ui.Activities.BaseActivity;
import ui.CustomView.CellArticle;
import ui.CustomView.SectionView;
import ui.CustomView.TokenSearchView;
import ui.Dialogs.CustomDialog;
import ui.Dialogs.DialogDatePicker;
import ui.Dialogs.DialogFilterPicker;

//////////////////////////
/////// Class
//////////////////////////

public class SearchFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, SessionManager.LoginListener, CellArticleAdapter.CellArticleAdaptaterDelegate, JSONRequestor_search.JSONListener_search, TokenSearchView.TokenViewDelegate, DialogFilterPicker.DialogFilterPickerDelegate {

    //////////////////////////
    /////// Attributes
    //////////////////////////

    private View view;

    /**
     * Keyword input; its text is joined from, and on commit split back into, the stored keyword
     * set.
     */
    private EditText editTextKeywords;
    private TextView editTextDateStart;
    private TextView editTextDateEnd;
    private Button buttonAddFilters;

    /**
     * Holds one TokenSearchView per filter. Other children are left alone when tokens are removed.
     */
    private LinearLayout layoutTokens = null;
    /**
     * Filters shown as tokens. It starts as the list from SettingsManager and is written back on
     * commit and on login change.
     */
    private List<Page> filters;

    /**
     * Start and end of the chosen range, always normalised by prepareDate to 06:00 and 20:00 GMT.
     * Null means that end of the range is unset.
     */
    private Date dateFrom;
    private Date dateTo;

    /**
     * Empty-state view inside the list. Its message, dot and spinner are toggled to show never
     * searched, no results or searching.
     */
    private View emptyView = null;

    /**
     * Article list. Pull-to-refresh is turned off below, so paging comes only from the adapter's
     * page requests.
     */
    private PullToRefresh_SectionsAndScrollListView listArticles;
    private CellArticleAdapter adapter;

    /**
     * Tells onDateSet which field the one shared date dialog is serving. onClick sets it before
     * showing the dialog.
     */
    private boolean isShowingDateFromPicker = false;

    /**
     * Sends the search requests and reports back to this fragment through the getSearchPage and
     * sessionExpired callbacks.
     */
    JSONRequestor_search jsonRequestor_search = null;


    //////////////////////////
    /////// Methods
    //////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set Login Listener
        SessionManager.getInstance().addLoggedListener(this);

        // Set Search JSON Listener
        jsonRequestor_search = new JSONRequestor_search();
        // Registered before any commit can happen, so every response reaches getSearchPageSucceed
        // or getSearchPageFailed here.
        jsonRequestor_search.setDelegate(this);

        // The inflated root is kept in a field because the watcher, onDateSet and viewDidAppear
        // all look up views through it later.
        view = inflater.inflate(R.layout.fragment_search, container, false);

        // Customize the Navigation Bar
        TextView navigationBarTitle = (TextView) view.findViewById(R.id.navigationbar_title);
        // The typeface is loaded from the app's assets each time the view is created.
        Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
        navigationBarTitle.setTypeface(fontNavigationBar);

        // The back button is hidden or shown again in viewWillAppear, depending on whether back
        // navigation is possible.
        buttonBack = (Button) view.findViewById(R.id.button_back);
        buttonBack.setTypeface(fontNavigationBar);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates back only when there is a screen to return to, so a tap with nothing
                // to go back to does nothing.
                if (BaseActivity.getInstance().canGoBack()) {
                    BaseActivity.getInstance().goBack();
                }
            }
        });

        // Customize Search Bar Keywords
        TextWatcher inputTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // One watcher serves all three fields. The edited buffer is the same object as one
                // field's current text, which tells them apart. The null checks matter
                // because setting the keywords text below fires this watcher before the date
                // fields are assigned.
                if (editTextKeywords != null && s == editTextKeywords.getText()) {
                    // View Associated to EditText Keywords

                    Button buttonDelete = (Button) view.findViewById(R.id.editText_search_keywords_delete);
                    LinearLayout layoutHint = (LinearLayout) view.findViewById(R.id.hint_search_keywords);

                    // An empty field shows the hint and hides the delete button, and any text does
                    // the reverse. The same rule is used for both date fields below.
                    if (editTextKeywords.getText().length() == 0) {
                        buttonDelete.setVisibility(View.GONE);
                        layoutHint.setVisibility(View.VISIBLE);
                    } else {
                        buttonDelete.setVisibility(View.VISIBLE);
                        layoutHint.setVisibility(View.GONE);
                    }

                } else if (editTextDateStart != null && s == editTextDateStart.getText()) {
                    // View Associated to EditText Date Start

                    LinearLayout layoutHint = (LinearLayout) view.findViewById(R.id.hint_search_datefrom);
                    Button buttonDelete = (Button) view.findViewById(R.id.editText_search_dateStart_delete);

                    if (editTextDateStart.getText().length() == 0) {
                        layoutHint.setVisibility(View.VISIBLE);
                        buttonDelete.setVisibility(View.GONE);
                    } else {
                        layoutHint.setVisibility(View.GONE);
                        buttonDelete.setVisibility(View.VISIBLE);
                    }

                } else if (editTextDateEnd != null && s == editTextDateEnd.getText()) {
                    // View Associated to EditText Date End

                    LinearLayout layoutHint = (LinearLayout) view.findViewById(R.id.hint_search_dateto);
                    Button buttonDelete = (Button) view.findViewById(R.id.editText_search_dateEnd_delete);

                    if (editTextDateEnd.getText().length() == 0) {
                        layoutHint.setVisibility(View.VISIBLE);
                        buttonDelete.setVisibility(View.GONE);
                    } else {
                        layoutHint.setVisibility(View.GONE);
                        buttonDelete.setVisibility(View.VISIBLE);
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        // Populate Tokens
        layoutTokens = (LinearLayout) view.findViewById(R.id.layout_filters);
        // Tokens are rebuilt from the stored filters before the input fields are restored.
        filters = SettingsManager.getInstance().getSearchFilters();
        // Each page here is already in filters, so the contains check in addToken skips the add.
        // The list is therefore not changed while it is being iterated; only the token views are
        // created.
        for (Page p : filters) addToken(p);

        // Populate Input Keywords
        editTextKeywords = (EditText) view.findViewById(R.id.editText_search_keywords);
        editTextKeywords.addTextChangedListener(inputTextWatcher);
        // The stored keywords are a Set, so its iteration order sets the order of the words in the
        // field. For example {"rain","flood"} may come back as "flood rain".
        Set<String> keywords = SettingsManager.getInstance().getSearchKeywords();
        String keywordsFormatted = "";
        if (keywords != null && !keywords.isEmpty()) {
            int counter = 0;
            // The first keyword starts the string and each later one is appended after a single
            // space, so there is no leading or trailing space.
            for (String keyword : keywords) {
                if (counter == 0) {
                    keywordsFormatted = keyword;
                } else {
                    keywordsFormatted = keywordsFormatted + " " + keyword;
                }
                counter++;
            }
        }
        // The watcher was attached just before this, so restoring the text also sets the hint and
        // the delete button.
        editTextKeywords.setText(keywordsFormatted);

        Button buttonDeleteKeywords = (Button) view.findViewById(R.id.editText_search_keywords_delete);
        buttonDeleteKeywords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears only the field. The stored keywords stay as they are until the next
                // commit overwrites them.
                editTextKeywords.setText("");
            }
        });

        // Populate Input Date Start
        editTextDateStart = (TextView) view.findViewById(R.id.editText_search_dateStart);
        // Unset dates are stored as -1, so only a positive timestamp is restored. It passes
        // through prepareDate so the in-memory value sits at 06:00 GMT of its day.
        Long dateFromTimestamp = SettingsManager.getInstance().getSearchDateFrom();
        String dateFromFormated = "";
        if (dateFromTimestamp != null && dateFromTimestamp > 0) {
            dateFrom = prepareDate(new Date(dateFromTimestamp), true);
            dateFromFormated = getDateFormatted(dateFrom);
        }
        // The watcher is attached before setText so the restored text updates the hint and the
        // delete button. The field opens a date dialog in onClick instead of taking typed text.
        editTextDateStart.addTextChangedListener(inputTextWatcher);
        editTextDateStart.setText(dateFromFormated);
        editTextDateStart.setOnClickListener(this);

        Button buttonDeleteDateStart = (Button) view.findViewById(R.id.editText_search_dateStart_delete);
        buttonDeleteDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears both the shown text and dateFrom, so a later commit stores -1 for the
                // start. The stored value changes only on commit.
                editTextDateStart.setText("");
                dateFrom = null;
            }
        });

        // Populate Input Date End
        editTextDateEnd = (TextView) view.findViewById(R.id.editText_search_dateEnd);
        Long dateToTimestamp = SettingsManager.getInstance().getSearchDateTo();
        String dateToFormated = "";
        // The same restore as the start date, but normalised to 20:00 GMT so the whole chosen day
        // stays inside the range.
        if (dateToTimestamp != null && dateToTimestamp > 0) {
            dateTo = prepareDate(new Date(dateToTimestamp), false);
            dateToFormated = getDateFormatted(dateTo);
        }
        editTextDateEnd.addTextChangedListener(inputTextWatcher);
        editTextDateEnd.setText(dateToFormated);
        editTextDateEnd.setOnClickListener(this);

        Button buttonDeleteDateEnd = (Button) view.findViewById(R.id.editText_search_dateEnd_delete);
        buttonDeleteDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editTextDateEnd.setText("");
                dateTo = null;
            }
        });

        // Kept in a field because viewDidAppear uses its width to size the filter scroll view.
        buttonAddFilters = (Button) view.findViewById(R.id.button_search_add_filters);
        buttonAddFilters.setOnClickListener(this);

        Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");

        Button buttonCommitSearch = (Button) view.findViewById(R.id.button_search_commit);
        buttonCommitSearch.setTypeface(font);
        buttonCommitSearch.setOnClickListener(this);

        // Customize the List View
        listArticles = (PullToRefresh_SectionsAndScrollListView) view.findViewById(R.id.listArticles);
        // Section headers are drawn by a SectionView's header layout pinned at the top of the
        // list.
        listArticles.setPinnedHeaderView(new SectionView(BaseActivity.getInstance()).findViewById(R.id.ItemHeader_LinearLayout));
        listArticles.setFooterLoadingView(View.inflate(view.getContext(), R.layout.view_loading, null));
        listArticles.setHeaderLoadingView(View.inflate(view.getContext(), R.layout.view_loading, null));
        emptyView = View.inflate(view.getContext(), R.layout.view_emptylist, null);
        // emptyView is placed as the list's no-data header, so the text, dot and spinner toggled
        // in reset, onClick and getSearchPageSucceed appear inside the list.
        listArticles.setHeaderNoDatasView(emptyView);

        adapter = new CellArticleAdapter();
        // This page type and name match the pair that reset checks in PagesDataSource. The adapter
        // and that check therefore refer to the same stored search results.
        adapter.setPage(new Page(PageType.PageTypeSearch, "search"));
        adapter.setDelegate(this);
        listArticles.setAdapter(adapter);

        listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Comparing the exact class skips section headers, loading views and any
                // CellArticle subclass; only plain article cells react.
                if (view.getClass().equals(CellArticle.class)) {
                    // A logged-in user opens the article at once. Otherwise the cell expands in
                    // place, and at most one cell is expanded at a time.
                    if (SettingsManager.getInstance().getLogged()) {
                        // User Logged

                        ArticlesDataSource articleManager = new ArticlesDataSource();
                        articleManager.open();
                        articleManager.addToHistory(((CellArticle) view).idArticle);
                        articleManager.close();

                        // Keywords are lowercased with the UK locale before being passed to the
                        // article view. An empty list is passed when no keywords are stored.
                        List<String> searchedKeywords = new ArrayList<String>();
                        Set<String> storedKeywords = SettingsManager.getInstance().getSearchKeywords();
                        if (storedKeywords != null) {
                            for (String keyword : storedKeywords) {
                                searchedKeywords.add(keyword.toLowerCase(Locale.UK));
                            }
                        }

                        // Open Article Immediately
                        BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, ((CellArticle) view).idArticle, searchedKeywords, true, true);

                    } else {
                        // User Not Logged

                        if (adapter.getIdArticleExpanded() != -1 && adapter.getIdArticleExpanded() == ((CellArticle) view).idArticle) {
                            // Collapse Current View
                            adapter.setIdArticleExpanded(-1);
                            ((CellArticle) view).expandCell(false);
                        } else {

                            // Only one id is tracked as expanded, so the previous cell must be
                            // collapsed and cleared before the new one is set.
                            if (adapter.getIdArticleExpanded() != -1) {
                                // Collapse other View
                                int idToCollapse = adapter.getIdArticleExpanded();
                                adapter.setIdArticleExpanded(-1);

                                // Cells are looked up by a tag equal to their article id. The
                                // lookup returns null when that cell is not currently in the list,
                                // and then only the adapter state is reset.
                                CellArticle cellToCollapse = (CellArticle) listArticles.findViewWithTag(idToCollapse);
                                if (cellToCollapse != null) {
                                    cellToCollapse.expandCell(false);
                                }
                            }

                            // Expand Current View
                            ArticlesDataSource articleManager = new ArticlesDataSource();
                            articleManager.open();
                            articleManager.addToHistory(((CellArticle) view).idArticle);
                            articleManager.close();

                            ((CellArticle) view).expandCell(true);
                            adapter.setIdArticleExpanded(((CellArticle) view).idArticle);
                        }
                    }
                }
            }
        });

        // Disable Pull To Refresh
        listArticles.setCurrentState(PullToRefresh_SectionsAndScrollListView.State.DISABLED);

        // Setup keyboard manager to close when touching out of it
        KeyboardManager.setupUI(view);

        // Restores the empty view, or the stored results, from the last search when the screen is
        // built.
        reset(true);

        return view;
    }

    /**
     * Puts the adapter back to an empty first-page state. When full is true it also picks the
     * empty view or reloads stored results, based on the search timestamp and the local page
     * store.
     */
    private void reset(boolean full) {
        // Reset Adapter List Articles
        adapter.setIdArticleExpanded(-1);
        // pageNext 0 with pagePrevious and pageCurrent at -1 means the next page asked for is page
        // 0 and there is nothing before it.
        adapter.removeAllData();
        adapter.pagePrevious = -1;
        adapter.pageCurrent = -1;
        adapter.pageNext = 0;
        adapter.notifyNoMorePages();
        adapter.notifyNoPreviousPages();

        // Reset View
        ProgressBar emptyProgressBar = (ProgressBar) emptyView.findViewById(R.id.emptyView_spinner);
        emptyProgressBar.setVisibility(View.GONE);

        System.out.println("EQL = " + SettingsManager.getInstance().getSearchTimestamp() + " Date " + SettingsManager.getInstance().getSearchDateFrom() + " , " + SettingsManager.getInstance().getSearchDateTo());

        // With full false, only the adapter is cleared and the empty view is left as it was.
        if (full) {
            // -1 is what loginStateChanged stores. The dot is shown instead of a message, and
            // nothing is loaded.
            if (SettingsManager.getInstance().getSearchTimestamp() == -1) {
                // Search Never Performed
                TextView emptyTextView = (TextView) emptyView.findViewById(R.id.emptyView_message);
                emptyTextView.setVisibility(View.GONE);
                TextView emptyDotView = (TextView) emptyView.findViewById(R.id.emptyView_dot);
                emptyDotView.setVisibility(View.VISIBLE);
                adapter.notifyNoItems();
            } else {
                // Search Performed, Check Local Data

                PagesDataSource datasource = new PagesDataSource();
                datasource.open();
                // Any timestamp other than -1 falls through to here, including 0 once a search has
                // finished. The local store then decides between "No Results Found" and loading
                // the cached pages.
                boolean noResult = datasource.isPageTypeEmpty(PageType.PageTypeSearch, "search");
                datasource.close();

                if (noResult) {
                    TextView emptyTextView = (TextView) emptyView.findViewById(R.id.emptyView_message);
                    emptyTextView.setVisibility(View.VISIBLE);
                    emptyTextView.setText("No Results Found");
                    TextView emptyDotView = (TextView) emptyView.findViewById(R.id.emptyView_dot);
                    emptyDotView.setVisibility(View.GONE);
                    adapter.notifyNoItems();
                } else {
                    // A stored end page of 0 means the search ended on its first page, so the
                    // first load already flags the end. Any other value, including -1 when the end
                    // was never reached, leaves more pages open.
                    if (SettingsManager.getInstance().getSearchEndPage() == 0) {
                        adapter.onNextPageRequested(true);
                    } else {
                        adapter.onNextPageRequested(false);
                    }
                }
            }
        }
    }

    /**
     * Runs when the login state changes. It wipes both the stored search and the on-screen inputs,
     * then returns the list to the never-searched state.
     */
    @Override
    public void loginStateChanged() {

        // Reset Search Manager
        dateFrom = null;
        dateTo = null;
        // The cleared list is then stored as the filter set, so the stored filters become empty as
        // well.
        filters.clear();
        SettingsManager.getInstance().setSearchDateFrom(-1);
        SettingsManager.getInstance().setSearchDateTo(-1);
        SettingsManager.getInstance().setSearchEndPage(-1);
        SettingsManager.getInstance().setSearchFilters(filters);
        SettingsManager.getInstance().setSearchKeywords(null);
        SettingsManager.getInstance().setSearchTimestamp(-1);

        // Reset View
        editTextKeywords.setText("");
        editTextDateStart.setText("");
        editTextDateEnd.setText("");
        removeAllTokens();

        reset(true);
    }

    /**
     * Redraws the list cells from the adapter's current data each time the screen is about to
     * show, and shows the back button only when back navigation is possible.
     */
    @Override
    public void viewWillAppear() {
        if (adapter != null) adapter.notifyDataSetChanged();

        if (buttonBack != null) {
            if (BaseActivity.getInstance().canGoBack()) {
                buttonBack.setVisibility(View.VISIBLE);
            } else {
                buttonBack.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sizes the filter scroll view from the screen width and the laid-out frame and button.
     * getLeft and getWidth only hold real values after layout.
     */
    @Override
    public void viewDidAppear() {
        if (view != null && buttonAddFilters != null) {
            // Resize width of filter scroll view
            HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview_filers);
            DisplayMetrics metrics = new DisplayMetrics();
            BaseActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_filters);
            System.out.println("Width = " + metrics.widthPixels + ", " + frameLayout.getLeft() + ", " + buttonAddFilters.getWidth());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
            // Width is screen width minus the frame's left edge, half the add-filters button, and
            // 10 pixels. For example 1080 - 40 - 100/2 - 10 gives 980.
            params.width = metrics.widthPixels - frameLayout.getLeft() - (buttonAddFilters.getWidth() / 2) - 10;
            scrollView.setLayoutParams(params);
        }
    }

    /**
     * Fills the inputs from outside. One date sets both ends of the range to that single day.
     * Category and region replace all current tokens. Nothing is stored until the user commits.
     * The view must already be created, since the fields are used directly.
     */
    public void populateWith(Date date, String category, String region) {

        // Set Dates
        if (date != null) {
            dateFrom = prepareDate(date, true);
            dateTo = prepareDate(date, false);

            // The raw date is formatted here. Its GMT day is the same day that prepareDate used
            // above, so the text and the stored dates agree.
            editTextDateStart.setText(getDateFormatted(date));
            editTextDateEnd.setText(getDateFormatted(date));
        } else {
            dateFrom = null;
            dateTo = null;

            editTextDateStart.setText("");
            editTextDateEnd.setText("");
        }

        // Add Filters

        removeAllTokens();

        // An empty or null category or region adds no token, so the filters end up with zero, one
        // or two pages.
        if (category != null && !category.equals("")) {
            addToken(new Page(PageType.PageTypeCategory, category));
        }
        if (region != null && !region.equals("")) {
            addToken(new Page(PageType.PageTypeRegion, region));
        }

    }

    /**
     * Handles taps on the two date fields, the add-filters button and the commit button. The date
     * fields are matched against the stored fields directly.
     */
    @Override
    public void onClick(View view) {
        if (view == editTextDateStart) {
            // Show Dialog Date From

            // The picker opens on the stored date's GMT day, the day that was picked.
            Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            if (dateFrom != null) {
                myCalendar.setTime(dateFrom);
            } else {
                myCalendar.setTime(new Date());
            }

            // Set before the dialog opens so onDateSet knows the picked day belongs to the start
            // field.
            isShowingDateFromPicker = true;
            DialogDatePicker.getInstance().showDialog(myCalendar.get(Calendar.DAY_OF_MONTH), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.YEAR), "Date From", this);

        } else if (view == editTextDateEnd) {
            // Show Dialog Date To

            Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            if (dateTo != null) {
                myCalendar.setTime(dateTo);
            } else {
                myCalendar.setTime(new Date());
            }

            isShowingDateFromPicker = false;
            DialogDatePicker.getInstance().showDialog(myCalendar.get(Calendar.DAY_OF_MONTH), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.YEAR), "Date To", this);

        } else {

            // findViewById on a view also checks the view's own id. A tapped button with this id
            // therefore finds itself, and the equality holds only for that button.
            Button buttonAddFilters = (Button) view.findViewById(R.id.button_search_add_filters);

            if (view == buttonAddFilters) {
                // Show Search Filters Over the View

                DialogFilterPicker.getInstance().showDialog(filters, this);

            } else {

                // The same self-lookup identifies the commit button.
                Button buttonCommitSearch = (Button) view.findViewById(R.id.button_search_commit);

                if (view == buttonCommitSearch) {
                    // Perform Search

                    if (!NetworkUtilities.isNetworkAvailableAlert()) {
                        // Without a network the search is abandoned before any stored state
                        // changes.
                        return;
                    }

                    // Both values are in seconds. The stored value is 0 or -1 when no search is
                    // running, and the time the search started while one is running.
                    long searchTimestamp = SettingsManager.getInstance().getSearchTimestamp();
                    long nowTimestamp = System.currentTimeMillis() / 1000;

                    // Blocks a new commit while a search started under 60 seconds ago has not yet
                    // reported. For example, stored 1000 and now 1030 gives 30, so the note is
                    // shown. Once a result or failure sets the timestamp to 0, this test passes.
                    if (searchTimestamp > 0 && nowTimestamp - searchTimestamp < 60) {
                        CustomDialog.getInstance().showDialogGeneric("Note", "A search is already being performed. Please wait before trying again.", "OK", null, null, null, true);
                    } else {

                        // The end page is reset so paging for the new search starts with no known
                        // end. The timestamp marks the search as running.
                        SettingsManager.getInstance().setSearchEndPage(-1);
                        SettingsManager.getInstance().setSearchTimestamp(nowTimestamp);

                        // The text is split on single spaces, and pieces left empty by repeated
                        // spaces are skipped. The set drops duplicates, so "rain  rain flood"
                        // stores {"rain","flood"}. Blank input stores null.
                        String keywordsRaw = editTextKeywords.getText().toString().trim();
                        if (keywordsRaw != null && !keywordsRaw.isEmpty()) {
                            String[] keywords = keywordsRaw.split(" ");
                            Set<String> set = new HashSet<>();
                            for (int i = 0; i < keywords.length; i++) {
                                String keyword = keywords[i].trim();
                                if (keyword != null && !keyword.isEmpty()) {
                                    System.out.println("Adding Keyword = " + keyword);
                                    set.add(keyword);
                                }
                            }
                            SettingsManager.getInstance().setSearchKeywords(set);
                        } else {
                            SettingsManager.getInstance().setSearchKeywords(null);
                        }

                        // Unset dates are stored as -1, the same value the restore code in
                        // onCreateView treats as no date.
                        if (dateFrom != null) {
                            SettingsManager.getInstance().setSearchDateFrom(dateFrom.getTime());
                        } else {
                            SettingsManager.getInstance().setSearchDateFrom(-1L);
                        }

                        if (dateTo != null) {
                            SettingsManager.getInstance().setSearchDateTo(dateTo.getTime());
                        } else {
                            SettingsManager.getInstance().setSearchDateTo(-1L);
                        }

                        // The criteria are re-read from SettingsManager for the request, so page 0
                        // is asked for with exactly what was just stored. requestPage later uses
                        // the same stored values.
                        SettingsManager.getInstance().setSearchFilters(filters);

                        // Only when the request is accepted does the empty view switch to the
                        // spinner and the adapter go back to its first-page state.
                        if (jsonRequestor_search.httpPost(SettingsManager.getInstance().getSearchKeywords(), SettingsManager.getInstance().getSearchDateFrom(), SettingsManager.getInstance().getSearchDateTo(), SettingsManager.getInstance().getSearchFilters(), 0, true)) {
                            ((TextView) emptyView.findViewById(R.id.emptyView_message)).setVisibility(View.GONE);
                            ((TextView) emptyView.findViewById(R.id.emptyView_dot)).setVisibility(View.GONE);
                            ((ProgressBar) emptyView.findViewById(R.id.emptyView_spinner)).setVisibility(View.VISIBLE);

                            adapter.setIdArticleExpanded(-1);
                            adapter.removeAllData();
                            adapter.pagePrevious = -1;
                            adapter.pageCurrent = -1;
                            adapter.pageNext = 0;
                            adapter.notifyNoMorePages();
                            adapter.notifyNoPreviousPages();
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats a date as day, full month name and year in English.
     */
    private String getDateFormatted(Date date) {
        Calendar myCalendar = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.UK);
        // The dates are stored at 06:00 or 20:00 GMT, so the day is read in GMT too.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The calendar round trip keeps the same instant. Only the formatter's GMT zone decides
        // which day is printed.
        myCalendar.setTime(date);
        return sdf.format(myCalendar.getTime());
    }

    /**
     * Takes the GMT year, month and day of the given instant and passes them to the overload
     * below. Any time of day on that GMT day gives the same result.
     */
    public Date prepareDate(Date date, boolean isFrom) {
        // Returns 06:00 GMT of this day when isFrom, 20:00 GMT otherwise

        Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        myCalendar.setTime(date);

        return prepareDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH), isFrom);
    }

    /**
     * Month is zero-based, as in Calendar and DatePicker, so the values from onDateSet can be
     * passed straight through.
     */
    public Date prepareDate(int year, int month, int day, boolean isFrom) {
        // Returns 06:00 GMT of this day when isFrom, 20:00 GMT otherwise

        Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Year, month and day are set separately on a GMT calendar, and the hour is chosen below.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);
        myCalendar.set(Calendar.MINUTE, 0);
        myCalendar.set(Calendar.SECOND, 0);

        // A start date gets 06:00 GMT and an end date 20:00 GMT of the same day. Picking one day
        // for both ends covers that day's range.
        if (isFrom) {
            myCalendar.set(Calendar.HOUR_OF_DAY, 6);
        } else {
            myCalendar.set(Calendar.HOUR_OF_DAY, 20);
        }

        return myCalendar.getTime();
    }

    /**
     * Receives the day picked in the shared dialog. It normalises the day, shows it in the field
     * that opened the dialog, and sets that field's hint and delete button directly.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        // The flag set in onClick chooses 06:00 or 20:00 GMT through prepareDate.
        Date date = prepareDate(year, monthOfYear, dayOfMonth, isShowingDateFromPicker);
        String stringDate = getDateFormatted(date);

        if (isShowingDateFromPicker) {
            dateFrom = date;
            editTextDateStart.setText(stringDate);

            Button buttonDelete = (Button) this.view.findViewById(R.id.editText_search_dateStart_delete);
            buttonDelete.setVisibility(View.VISIBLE);
            LinearLayout layoutHintDateFrom = (LinearLayout) this.view.findViewById(R.id.hint_search_datefrom);
            layoutHintDateFrom.setVisibility(View.GONE);
        } else {
            dateTo = date;
            editTextDateEnd.setText(stringDate);

            Button buttonDelete = (Button) this.view.findViewById(R.id.editText_search_dateEnd_delete);
            buttonDelete.setVisibility(View.VISIBLE);
            LinearLayout layoutHintDateTo = (LinearLayout) this.view.findViewById(R.id.hint_search_dateto);
            layoutHintDateTo.setVisibility(View.GONE);
        }

        // The flag is cleared after use.
        isShowingDateFromPicker = false;
    }

    /**
     * Handles a received result page. A new search stores the end page and either shows "No
     * Results Found" or loads the first page. Later pages are matched against the page the adapter
     * is waiting for.
     */
    @Override
    public void getSearchPageSucceed(int page, int nbArticle, boolean isEndReached, boolean isNewSearch) {
        if (isNewSearch) {
            // 0 marks the search as finished, which lifts the 60-second block in onClick and means
            // reset reads local data rather than showing the never-searched dot.
            SettingsManager.getInstance().setSearchTimestamp(0);

            // When the end is reached on an empty page, the last real page is the one before it.
            // For example, end on page 3 with 0 articles stores 2, and end on page 0 with 5
            // articles stores 0.
            if (isEndReached) {
                if (nbArticle == 0) {
                    SettingsManager.getInstance().setSearchEndPage(page - 1);
                } else {
                    SettingsManager.getInstance().setSearchEndPage(page);
                }
            }

            // Page 0 with no articles shows the empty message and hides the spinner instead of
            // loading the adapter.
            if (page == 0 && nbArticle == 0) {
                TextView emptyTextView = (TextView) emptyView.findViewById(R.id.emptyView_message);
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText("No Results Found");
                TextView emptyDotView = (TextView) emptyView.findViewById(R.id.emptyView_dot);
                emptyDotView.setVisibility(View.GONE);
                ProgressBar emptyProgressBar = (ProgressBar) emptyView.findViewById(R.id.emptyView_spinner);
                emptyProgressBar.setVisibility(View.GONE);
            } else {
                adapter.onNextPageRequested(isEndReached);
            }
        } else {
            // A page that matches neither the adapter's next nor its previous page number is
            // ignored.
            if (adapter.pageNext == page) {
                adapter.onNextPageRequested(isEndReached);
            } else if (adapter.pagePrevious == page) {
                adapter.onPreviousPageRequested();
            }
        }
    }

    /**
     * A failed request only marks the search as finished, so a new commit is allowed right away.
     */
    @Override
    public void getSearchPageFailed() {
        SettingsManager.getInstance().setSearchTimestamp(0);
    }

    /**
     * Clears the running-search mark before handing the expired session to the activity.
     */
    @Override
    public void sessionExpired() {
        SettingsManager.getInstance().setSearchTimestamp(0);
        BaseActivity.getInstance().sessionExpired();
    }

    /**
     * Removals are applied before additions, using the lists reported by the filter dialog.
     */
    @Override
    public void filtersChanged(List<Page> filtersAdded, List<Page> filtersRemoved) {
        for (Page p : filtersRemoved) {
            tokenDelete(p);
        }

        for (Page p : filtersAdded) {
            addToken(p);
        }
    }

    /**
     * Records the page once in filters and appends a token view for it, with this fragment as the
     * delegate for delete and expand events.
     */
    private void addToken(Page page) {
        if (!filters.contains(page)) filters.add(page);
        TokenSearchView tokenView = new TokenSearchView(BaseActivity.getInstance());
        tokenView.delegate = this;
        tokenView.setup(page);
        layoutTokens.addView(tokenView);
    }

    /**
     * Empties the filter list and removes every token view. The loop runs backwards so removing a
     * child does not shift the ones still to be checked.
     */
    public void removeAllTokens() {
        filters.clear();

        for (int i = layoutTokens.getChildCount() - 1; i >= 0; i--) {
            View view = layoutTokens.getChildAt(i);
            if (view.getClass() == TokenSearchView.class) {
                layoutTokens.removeViewAt(i);
            }
        }
    }

    /**
     * Removes the page from the list by equality, and removes every token view with the same page
     * type and name.
     */
    @Override
    public void tokenDelete(Page page) {

        // Remove Token

        filters.remove(page);

        for (int i = layoutTokens.getChildCount() - 1; i >= 0; i--) {
            View view = layoutTokens.getChildAt(i);
            if (view.getClass() == TokenSearchView.class) {
                TokenSearchView tokenView = (TokenSearchView) view;
                // Token views match by page type and name rather than by object identity, so a
                // token built from a different Page object with the same values is still removed.
                if (tokenView.page.getPageType() == page.getPageType() && tokenView.page.getPageName().equals(page.getPageName())) {
                    layoutTokens.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Collapses every token except those for the page that is expanding, so only one token is open
     * at a time.
     */
    @Override
    public void tokenWillExpand(Page page) {
        // Token Will Expand

        for (int i = layoutTokens.getChildCount() - 1; i >= 0; i--) {
            View view = layoutTokens.getChildAt(i);
            if (view.getClass() == TokenSearchView.class) {
                TokenSearchView tokenView = (TokenSearchView) view;
                if (tokenView.page.getPageType() != page.getPageType() || !tokenView.page.getPageName().equals(page.getPageName())) {
                    // Collapse Tokens Different Than Page Expanded
                    tokenView.collapseToken();
                }
            }
        }
    }

    /**
     * Called by the adapter for further pages. It uses the stored criteria, so edits not yet
     * committed do not change the results being paged.
     */
    @Override
    public void requestPage(int pageNumber) {
        jsonRequestor_search.httpPost(SettingsManager.getInstance().getSearchKeywords(), SettingsManager.getInstance().getSearchDateFrom(), SettingsManager.getInstance().getSearchDateTo(), SettingsManager.getInstance().getSearchFilters(), pageNumber, false);
    }

    /**
     * Returns the top edge of the first visible row, or 0 when the list has no rows. The adapter
     * uses it with scrollToPosition to keep the view steady when rows change.
     */
    @Override
    public int getOffsetTop() {
        View v = listArticles.getChildAt(0);
        return (v == null) ? 0 : v.getTop();
    }

    /**
     * Moves the list back by minus rows from the first visible position, keeping the given top
     * offset. For example, first visible 12 and minus 5 selects row 7 at that offset.
     */
    @Override
    public void scrollToPosition(int minus, int offsetTop) {
        // Reposition

        int index = listArticles.getFirstVisiblePosition() - minus;
        listArticles.setSelectionFromTop(index, offsetTop);
        listArticles.invalidate();
    }
}
