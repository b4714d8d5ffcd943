/*
 * Shows the user's article history, newest first, with a search field that the search button shows
 * and hides and that filters by title, text or resume. Each time the screen appears,
 * viewWillAppear reloads the history from ArticlesDataSource and turns off search when the history
 * is empty. Tapping an article opens it in the article view, with the search keywords, when the
 * user is logged in. Otherwise the article expands inline, with at most one expanded at a time;
 * the adapter holds its id, -1 means none, and cells are found by a tag equal to that id.
 */
package ui.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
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

import tools.Enumerators.AppViewMode;
import tools.Enumerators.ArticlesSortOrder;
import tools.Enumerators.ArticlesSortType;
import tools.KeyboardManager;

import ui.Activities.BaseActivity;
import ui.CustomView.CellArticle;
import ui.CustomView.SectionView;

public class HistoryFragment extends BaseFragment {

    private PullToRefresh_SectionsAndScrollListView listArticles;

    private CellArticleAdapter adapter = null;

    private ImageButton buttonSearch;

    private FrameLayout layoutSearch = null;

    private EditText editTextSearch = null;

    /**
     * Tracks the search button's toggle state; it must match layoutSearch's visibility and the
     * button image.
     */
    private boolean isShowingSearchField = false;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_history, container, false);

        TextView navigationBarTitle = (TextView) view.findViewById(R.id.navigationbar_title);
        Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
        navigationBarTitle.setTypeface(fontNavigationBar);

        buttonBack = (Button) view.findViewById(R.id.button_back);
        buttonBack.setTypeface(fontNavigationBar);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BaseActivity.getInstance().canGoBack()) {
                    BaseActivity.getInstance().goBack();
                }
            }
        });

        buttonSearch = (ImageButton) view.findViewById(R.id.navigationbar_button_search);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding the field also clears its text, which goes through the watcher and
                // restores the unfiltered list.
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

        listArticles = (PullToRefresh_SectionsAndScrollListView) view.findViewById(R.id.listArticles);
        adapter = new CellArticleAdapter();
        // Descending history order puts the most recently read articles first.
        adapter.setSortOrder(ArticlesSortOrder.ArticlesSortOrderDESC);
        adapter.setSortType(ArticlesSortType.ArticlesSortTypeHistory);
        listArticles.setAdapter(adapter);

        SectionView sectionView = new SectionView(BaseActivity.getInstance());
        listArticles.setPinnedHeaderView(sectionView.findViewById(R.id.ItemHeader_LinearLayout));

        listArticles.setHeaderNoDatasView(View.inflate(view.getContext(), R.layout.view_emptylist, null));
        // Pull-to-refresh is off; the list refreshes only through reloadData.
        listArticles.setCurrentState(PullToRefresh_SectionsAndScrollListView.State.DISABLED);

        listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getClass().equals(CellArticle.class)) {
                    CellArticle cell = (CellArticle) view;
                    cellIsTouched(cell);
                }
            }
        });

        layoutSearch = (FrameLayout) view.findViewById(R.id.layout_search_field);
        layoutSearch.setVisibility(View.GONE);

        editTextSearch = (EditText) view.findViewById(R.id.editText_search);

        final TextWatcher inputTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignores calls whose Editable hash code differs from the search field's current
                // text, and calls made before the field is assigned.
                if ((editTextSearch == null) || (s.hashCode() != editTextSearch.getText().hashCode()))
                    return;
                Button buttonDelete = (Button) view.findViewById(R.id.editText_search_delete);
                LinearLayout layoutHint = (LinearLayout) view.findViewById(R.id.hint_search);
                if (editTextSearch.getText().length() == 0) {
                    buttonDelete.setVisibility(View.GONE);
                    layoutHint.setVisibility(View.VISIBLE);
                } else {
                    buttonDelete.setVisibility(View.VISIBLE);
                    layoutHint.setVisibility(View.GONE);
                }

                // Passing true collapses any expanded article, because the filtered list may no
                // longer hold it.
                reloadData(true);
            }
        };

        editTextSearch.addTextChangedListener(inputTextWatcher);
        // Runs after the watcher is attached, so this setText triggers an initial filtered reload
        // and sets the hint and delete-button state.
        editTextSearch.setText("");

        Button buttonDelete = (Button) view.findViewById(R.id.editText_search_delete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                editTextSearch.setText("");
            }
        });

        KeyboardManager.setupUI(view);
        return view;
    }

    /**
     * Splits the trimmed, lower-cased search on single spaces and drops empty tokens. For example,
     * "  Tax  Law " gives ["tax", "", "law"], then ["tax", "law"]. searchedKeywords stays null
     * when no keyword remains.
     */
    public void cellIsTouched(CellArticle cell) {

        if (SettingsManager.getInstance().getLogged()) {

            List<String> searchedKeywords = null;
            String keywords[] = editTextSearch.getText().toString().trim().toLowerCase(Locale.UK).split(" ");

            for (String keyword : keywords) {
                if (((keyword == null) || keyword.equals("")) || (keyword.length() == 0))
                    continue;
                if (searchedKeywords == null) {
                    searchedKeywords = new ArrayList<String>();
                }
                searchedKeywords.add(keyword);
            }

            BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, 
            		cell.idArticle, searchedKeywords, true, true);
        } else {
            // Logged-out users get inline expansion instead: tapping the expanded article
            // collapses it, and tapping another one collapses the previous cell (if its view is
            // still found by id tag) before expanding the new one.
            if ((adapter.getIdArticleExpanded() != -1) && (adapter.getIdArticleExpanded() == cell.idArticle)) {
                cell.expandCell(false);
                adapter.setIdArticleExpanded(-1);
            } else {
                if (adapter.getIdArticleExpanded() != -1) {
                    int idToCollapse = adapter.getIdArticleExpanded();
                    adapter.setIdArticleExpanded(-1);
                    CellArticle cellToCollapse = (CellArticle) listArticles.findViewWithTag(idToCollapse);
                    if (cellToCollapse != null) {
                        cellToCollapse.expandCell(false);
                    }
                }
                cell.expandCell(true);
                adapter.setIdArticleExpanded(cell.idArticle);
            }
        }
    }

    @Override
    public void viewWillAppear() {

        // Passes false so an article expanded before the screen was left stays expanded.
        reloadData(false);

        if (buttonSearch != null) {
            // The data source is opened only for this one check and closed right away, as in
            // reloadData.
            ArticlesDataSource datasource = new ArticlesDataSource();
            datasource.open();
            boolean hasHistory = !datasource.isHistoryEmtpy();
            datasource.close();
            buttonSearch.setEnabled(hasHistory);
            // With no history, search is disabled and fully reset so that the field, the flag and
            // the button image agree; clearing the text also triggers another reload through the
            // watcher.
            if (!hasHistory) {
                buttonSearch.setImageResource(R.drawable.button_search);
                layoutSearch.setVisibility(View.GONE);
                editTextSearch.setText("");
                isShowingSearchField = false;
            }
        }

        if (buttonBack != null) {
            if (BaseActivity.getInstance().canGoBack()) {
                buttonBack.setVisibility(View.VISIBLE);
            } else {
                buttonBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the list from the data source's visible history on every call, then filters it with
     * the trimmed, lower-cased search text using the UK locale. Text and resume may be null and
     * are then skipped, but the title is always searched. A blank search shows every visible
     * history article.
     */
    private void reloadData(boolean collapseExpandedArticle) {
        if (adapter != null) {
            if (collapseExpandedArticle) {
                adapter.setIdArticleExpanded(-1);
            }

            ArticlesDataSource articleManager = new ArticlesDataSource();
            articleManager.open();
            List<Article> articles = articleManager.getVisibleHistory();
            articleManager.close();

            String search = editTextSearch.getText().toString().trim().toLowerCase(Locale.UK);
            if (!search.equals("")) {
                List<Article> filteredArticles = new ArrayList<Article>();

                for (Article article : articles) {
                    if ((article.getTitle().toLowerCase(Locale.UK).contains(search)) ||
                            ((article.getText() != null) && article.getText().toLowerCase(Locale.UK).contains(search)) ||
                            ((article.getResume() != null) && article.getResume().toLowerCase(Locale.UK).contains(search))) {
                        filteredArticles.add(article);
                    }
                }

                adapter.replaceCurrentDataBy(filteredArticles);
                return;
            }

            adapter.replaceCurrentDataBy(articles);
        }
    }
}
