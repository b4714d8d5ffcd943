/*
 * Lists the locally stored favourite articles in a sectioned pull-to-refresh list, with a search
 * field and a sort popover in the navigation bar. Each change to the search text runs reloadData
 * through a text watcher, which reads all favourites from the database and keeps those whose
 * title, text or resume contains the search string. Pulling the list downloads favourites through
 * a request whose callbacks end the refresh and clear the search text, which in turn reloads the
 * list through the watcher. updateNavigationBarButton disables search and sort and resets the
 * search state whenever there are no favourites. Tapping an article records it in history and
 * opens it together with the words typed in the search field.
 */
package ui.Fragments;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.datasources.ArticlesDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libraries.ListViews.AmazingListView.adapters.CellArticleAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import network.JSONRequestor_getFavourites;
import network.utilities.NetworkUtilities;

import tools.Enumerators.AppType;
import tools.Enumerators.AppViewMode;
import tools.Enumerators.ArticlesSortOrder;
import tools.Enumerators.ArticlesSortType;
import tools.KeyboardManager;

import ui.Activities.BaseActivity;
import ui.CustomView.CellArticle;
import ui.CustomView.SectionView;
import ui.Dialogs.CustomDialog;
import ui.Popovers.PopoverSort;

/**
 * Receives sort popover callbacks (registered in onCreateView) and favourites download callbacks.
 */
public class FavouriteFragment extends BaseFragment implements PopoverSort.PopoverSortListener, JSONRequestor_getFavourites.JSONListener_getFavourites {
	// UIElements
	private View view;
	
	/**
	 * Sectioned list that also owns the pull-to-refresh state ended by finishRefreshing.
	 */
	private PullToRefresh_SectionsAndScrollListView listArticles;
    /**
     * Stays null until onCreateView runs; reloadData does nothing before then.
     */
    private CellArticleAdapter adapter = null;

    /**
     * Created with each view; its callbacks are favouritesUpdated, getFavouritesFailed and
     * sessionExpired.
     */
    private JSONRequestor_getFavourites jsonRequestor_get_favourites = null;

	/**
	 * Tracks whether the search field is shown; the search button toggles it and it is reset when
	 * the list becomes empty.
	 */
	private boolean isShowingSearchField = false;
	private FrameLayout layoutSearch = null;
	private EditText editTextSearch = null;

	private ImageButton buttonSearch;
	private ImageButton buttonSort;

    /////////////
	// CREATE VIEW
	/////////////
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        jsonRequestor_get_favourites = new JSONRequestor_getFavourites();
        jsonRequestor_get_favourites.setJSONGetFavouritesListener(this);

        // Marks this fragment as one that takes part in the options menu.
        setHasOptionsMenu(true);

		// Configure sort popover
		PopoverSort.getInstance().setListener(this);

		// Inflate layout
		view = inflater.inflate(R.layout.fragment_favourite, container, false);

		/////////////////////////
		// CONFIGURATE NAVIGATION BAR
		/////////////////////////
		
		// NAVIGATION TITLE
		TextView navigationBarTitle = (TextView) view.findViewById(R.id.navigationbar_title);

		// Navigation bar font is loaded from the app assets and used by both the title and the
		// back button.
		Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
		navigationBarTitle.setTypeface(fontNavigationBar);
		
		// BACK BUTTON
		buttonBack = (Button) view.findViewById(R.id.button_back);

		buttonBack.setTypeface(fontNavigationBar);
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing when the activity has no previous screen.
                if (BaseActivity.getInstance().canGoBack()) BaseActivity.getInstance().goBack();
            }
        });
		
		// SEARCH BUTTON
		buttonSearch = (ImageButton) view.findViewById(R.id.navigationbar_button_search);

		buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the field also clears its text, which reloads the full list through the
                // text watcher.
                isShowingSearchField = !isShowingSearchField;

                if (isShowingSearchField) {
                    layoutSearch.setVisibility(View.VISIBLE);

                    KeyboardManager.showKeyboard(editTextSearch);

                    buttonSearch.setImageResource(R.drawable.button_search_pressed);
                } else {
                    layoutSearch.setVisibility(View.GONE);
                    editTextSearch.setText("");

                    KeyboardManager.dismissKeyboard();

                    buttonSearch.setImageResource(R.drawable.button_search);
                }
            }
        });
		
		// SORT BUTTON
		buttonSort = (ImageButton) view.findViewById(R.id.navigationbar_button_sort);

		buttonSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed icon stays until sortPopoverWillDismiss puts the normal one back.
                buttonSort.setImageResource(R.drawable.button_sort_pressed);

                // present popover
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                final Point pt = new Point();
                // The anchor is the button's horizontal centre moved 3 pixels left, at the
                // button's height; a button at screen x 600 and 80 wide gives x = 637.
                pt.x = location[0] + (v.getWidth() / 2) - 3;
                pt.y = v.getHeight();
                PopoverSort.getInstance().showPopover(pt);
            }
        });

		/////////////////////////
		// CONFIGURATE FAVOURITE
		/////////////////////////
		// LISTVIEW
		listArticles = (PullToRefresh_SectionsAndScrollListView) view
				.findViewById(R.id.listArticles);

		adapter = new CellArticleAdapter();

        // Default grouping is by date for the GMT app type and by issue for the others, newest
        // first in both cases.
        if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT) {
            adapter.setSortType(ArticlesSortType.ArticlesSortTypeDate);
        } else {
            adapter.setSortType(ArticlesSortType.ArticlesSortTypeIssue);
        }
        adapter.setSortOrder(ArticlesSortOrder.ArticlesSortOrderDESC);
		listArticles.setAdapter(adapter);

		// HEADER VIEW
		SectionView sectionView = new SectionView(BaseActivity.getInstance());
		// A section view is inflated only to supply the pinned header row.
		listArticles.setPinnedHeaderView(sectionView
				.findViewById(R.id.ItemHeader_LinearLayout));
		
		// NO DATAS VIEW
		listArticles.setHeaderNoDatasView(View.inflate(view.getContext(),
				R.layout.view_emptylist, null));

		listArticles.setRefreshListener(new PullToRefresh_SectionsAndScrollListView.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefresh_SectionsAndScrollListView listView) {
				// With a network the download runs and a callback ends the refresh; without one
				// the refresh ends after a 500 ms delay, once the network alert has been
				// requested.
				if (NetworkUtilities.isNetworkAvailable() == true) {
					jsonRequestor_get_favourites.httpPost();
				} else {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							// Popover if can't connect to network
							NetworkUtilities.isNetworkAvailableAlert();

							listArticles.finishRefreshing();
						}
					}, 500);
				}
			}
		});

		listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Only article cells react; other rows, such as section headers, are ignored.
                if (view.getClass().equals(CellArticle.class) == true) {
                    // add to history
                    // add article to history
                    ArticlesDataSource articleManager = new ArticlesDataSource();
                    articleManager.open();
                    articleManager
                            .addToHistory(((CellArticle) view).idArticle);
                    articleManager.close();

                    // create keywords list if need
                    String[] keywordsFromEditText = editTextSearch.getText()
                            .toString().trim().toLowerCase(Locale.UK).split(" ");

                    // Stays null when no word is typed, so the article screen receives null rather
                    // than an empty list.
                    List<String> keywordList = null;

                    for (String string : keywordsFromEditText) {
                        if ((string != null) && (string.equals("") == false)
                                && (string.length() != 0)) {
                            if (keywordList == null)
                                keywordList = new ArrayList<>();

                            keywordList.add(string);
                        }
                    }

                    // go to article viewer
                    BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, ((CellArticle) view).idArticle, keywordList, true, true);
                }
            }

        });

		// Add search input
		layoutSearch = (FrameLayout) view
				.findViewById(R.id.layout_search_field);

		// The search field starts hidden, in step with isShowingSearchField being false.
		layoutSearch.setVisibility(View.GONE);

		editTextSearch = (EditText) view.findViewById(R.id.editText_search);

        TextWatcher inputTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Ignores callbacks that come before editTextSearch is assigned, and any whose
                // Editable does not hash the same as the field's current text.
                if ((editTextSearch == null) || (s.hashCode() != editTextSearch.getText().hashCode()))
                    return;

                Button buttonDelete = (Button) FavouriteFragment.this.view
                        .findViewById(R.id.editText_search_delete);

                LinearLayout layoutHint = (LinearLayout) FavouriteFragment.this.view
                        .findViewById(R.id.hint_search);

                // Empty text shows the hint and hides the delete button; any text does the
                // opposite.
                if (editTextSearch.getText().length() == 0) {
                    buttonDelete.setVisibility(View.GONE);
                    layoutHint.setVisibility(View.VISIBLE);
                } else {
                    buttonDelete.setVisibility(View.VISIBLE);
                    layoutHint.setVisibility(View.GONE);
                }

                // Every text change reloads the list from the database and applies the new filter.
                reloadData();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };

		editTextSearch.addTextChangedListener(inputTextWatcher);
		// Setting empty text once the watcher is attached brings the hint and delete button to
		// their empty state and loads the first list through the watcher.
		editTextSearch.setText("");
		
		Button buttonDelete = (Button) view.findViewById(R.id.editText_search_delete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text reloads the unfiltered list through the watcher.
				editTextSearch.setText("");
			}
		});
		
		// Configure auto-hide keyboard
		KeyboardManager.setupUI(view);

		return view;
	}
	
	/////////////////////
	// RELOAD DATA
	////////////////////
	
	private void reloadData() {
		// Guards against calls before onCreateView has created the adapter.
		if (adapter != null) {
			String search = editTextSearch.getText().toString().trim().toLowerCase(Locale.UK);

			ArticlesDataSource articleManager = new ArticlesDataSource();
			articleManager.open();
			List<Article> articles = articleManager.getFavouriteArticles();
			articleManager.close();

			// Matching is a case-insensitive substring test on the whole search string; "Oil"
			// becomes "oil" and matches a title "Oil prices rise". Text and resume may be null and
			// are checked, but the title is used directly and so must be non-null.
			if ((search.equals("") == false)) {
				List<Article> articlesFiltered = new ArrayList<>();

				for (Article article : articles) {
					if (((article.getTitle().toLowerCase(Locale.UK).contains(search)) ||
							((article.getText() != null) && (article.getText().toLowerCase(Locale.UK).contains(search)) ||
									((article.getResume() != null) && (article.getResume().toLowerCase(Locale.UK).contains(search))))))
						articlesFiltered.add(article);
				}

				adapter.replaceCurrentDataBy(articlesFiltered);
			} else {
				// Empty search shows every favourite.
				adapter.replaceCurrentDataBy(articles);
			}
		}
	}
	
	private void updateNavigationBarButton() {
		// A null button means the view has not been created yet, so there is nothing to update.
		if (buttonSearch != null) {
			// update navigation bar
			ArticlesDataSource datasource = new ArticlesDataSource();
	        datasource.open();
	        boolean isNotEmpty = !datasource.isFavouriteEmpty();
	        datasource.close();

			// Search and sort are only usable while at least one favourite is stored.
			buttonSearch.setEnabled(isNotEmpty);
			buttonSort.setEnabled(isNotEmpty);

			// if list is empty, we can't search or order
			if (isNotEmpty == false) {
				buttonSearch.setImageResource(R.drawable.button_search);
				layoutSearch.setVisibility(View.GONE);
				// Clearing the text runs the watcher and reloads the list.
				editTextSearch.setText("");

				isShowingSearchField = false;

				buttonSort.setImageResource(R.drawable.button_sort);
			}
		}
	}
	
	/*********************/
	/* VIEW WILL APPEAR  */
	/*********************/

	@Override
    public void viewWillAppear() {
		// reload datas
		reloadData();

        // Runs after the reload so the buttons match the current contents of the database.
        updateNavigationBarButton();
        
        // back button
        if (buttonBack != null) {
        	// The back button shows only when the activity has a screen to return to.
        	if (BaseActivity.getInstance().canGoBack()) buttonBack.setVisibility(View.VISIBLE);
        	else buttonBack.setVisibility(View.GONE);
        }
	}
	
	/**************/
	/* PopoverSortListener */
	/**************/

	@Override
	public void sortPopoverWillDismiss() {
		// Puts back the normal icon that the sort button's click handler swapped for the pressed
		// one.
		buttonSort.setImageResource(R.drawable.button_sort);
	}

	@Override
	public void sortChanged(ArticlesSortType sortType, ArticlesSortOrder sortOrder) {
        // Regrouping and reordering is left to the adapter; the filtered contents stay the same.
        adapter.changeFilter(sortType, sortOrder);
	}

	/*********************/
	/* JSONListener_getFavourites */
	/*********************/
	
	@Override
	public void favouritesUpdated() {
		// Ends the pull animation started by onRefresh.
		listArticles.finishRefreshing();
		
		ArticlesDataSource articleManager = new ArticlesDataSource();
        articleManager.open();
        // The list is read here only to know whether it is empty; the displayed data comes from
        // the watcher's reload.
        List<Article> articles = articleManager.getFavouriteArticles();
        articleManager.close();
        
        // reset search state if list is empty
        if (articles.size()==0) {
        	isShowingSearchField = false;
        }
        
        // Clearing the text runs the watcher, which reloads the list with the freshly downloaded
        // favourites.
        editTextSearch.setText("");
        
        // Hides the search field and disables search and sort if the download left no favourites.
        updateNavigationBarButton();
	}

	@Override
	public void getFavouritesFailed() {
		// The refresh ends before the error dialog is shown, so the list does not stay in its
		// loading state.
		listArticles.finishRefreshing();
		
		// Popover
		CustomDialog.getInstance().showUnexpectedError();
	}

	@Override
	public void sessionExpired() {
		// Ends the pull animation before session expiry handling is left to the activity.
		listArticles.finishRefreshing();
		
		BaseActivity.getInstance().sessionExpired();
	}
}
