/*
 * Shows the articles of one issue, read from the local database, with the issue's title in the
 * navigation bar. The caller must set idIssue before the view is created, because onCreateView
 * ends with reloadData, which queries both the issue and its articles by that id. The list keeps
 * pull-to-refresh disabled and sorts by date in ascending order. Tapping a cell either opens the
 * article, when the user is logged in, or expands it inline. Only one cell is expanded at a time,
 * tracked by the adapter's expanded id, where -1 means none.
 */
package ui.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Issue;
import database.datasources.ArticlesDataSource;
import database.datasources.IssuesDataSource;

import java.util.List;

import libraries.ListViews.AmazingListView.adapters.CellArticleAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import tools.Enumerators.AppViewMode;
import tools.Enumerators.ArticlesSortOrder;
import tools.Enumerators.ArticlesSortType;

import ui.Activities.BaseActivity;
import ui.CustomView.CellArticle;

public class IssueFragment extends BaseFragment
{
    /**
     * Public and set from outside; reloadData reads it on every call, so changing it and then
     * calling viewWillAppear shows another issue.
     */
    public int idIssue;

    /**
     * Stays null until onCreateView runs; reloadData checks it so that an early call skips the
     * title update.
     */
    private View view = null;
    private PullToRefresh_SectionsAndScrollListView listArticles;
    private CellArticleAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.fragment_issue, container, false);

        // Navigationbar
        TextView navigationBarTitle = (TextView)this.view.findViewById(R.id.navigationbar_title);
        // One typeface loaded from the activity's assets is shared by the title and the back
        // button.
        Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
        navigationBarTitle.setTypeface(fontNavigationBar);

        // Back Button
        this.buttonBack = (Button)view.findViewById(R.id.button_back);
        this.buttonBack.setTypeface(fontNavigationBar);
        this.buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(BaseActivity.getInstance().canGoBack())
                {
                    BaseActivity.getInstance().goBack();
                }
            }
        });

        // ListView
        listArticles = (PullToRefresh_SectionsAndScrollListView)view.findViewById(R.id.listArticles);
        this.adapter = new CellArticleAdapter();
        this.adapter.setSortOrder(ArticlesSortOrder.ArticlesSortOrderASC);
        this.adapter.setSortType(ArticlesSortType.ArticlesSortTypeDate);
        this.listArticles.setAdapter(this.adapter);
        // DISABLED keeps the pull gesture off; this list is only refreshed from local data in
        // reloadData.
        this.listArticles.setCurrentState(PullToRefresh_SectionsAndScrollListView.State.DISABLED);
        this.listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Exact class comparison, so rows of any other view class, including subclasses of
                // CellArticle, are ignored.
                if(view.getClass().equals(CellArticle.class))
                {
                    cellIsTouched((CellArticle)view);
                }
            }
        });

        // Passing true clears any expanded id left in the adapter, so a freshly built view starts
        // with every cell collapsed.
        reloadData(true);

        return this.view;
    }

    /**
     * Toggles the inline expansion when logged out. Example: the expanded id is 7 and the user
     * taps cell 7, so it collapses and the id becomes -1. If the user taps cell 9 instead, the
     * view tagged 7 collapses, cell 9 expands and the id becomes 9.
     */
    public void cellIsTouched(CellArticle cell)
    {
        if (SettingsManager.getInstance().getLogged())
        {
            BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, cell.idArticle, null, true, true);
        }
        else
        {
            if (this.adapter.getIdArticleExpanded() != -1 && this.adapter.getIdArticleExpanded() == cell.idArticle)
            {
                cell.expandCell(false);
                this.adapter.setIdArticleExpanded(-1);
            }
            else
            {
                if (this.adapter.getIdArticleExpanded() != -1)
                {
                    int idToCollapse = this.adapter.getIdArticleExpanded();
                    this.adapter.setIdArticleExpanded(-1);

                    // Cells are found by their article id used as the view tag; a null result
                    // means that cell is not currently on screen, so only the adapter state is
                    // cleared.
                    CellArticle cellToCollapse = (CellArticle) this.listArticles.findViewWithTag(idToCollapse);
                    if (cellToCollapse != null)
                    {
                        cellToCollapse.expandCell(false);
                    }
                }

                cell.expandCell(true);
                // The id is stored in the adapter so that cells rebound while scrolling can show
                // the same expansion state.
                this.adapter.setIdArticleExpanded(cell.idArticle);
            }
        }
    }

    @Override
    public void viewWillAppear()
    {
        // Passing false keeps the current expansion when the user returns to this screen.
        reloadData(false);

        // buttonBack is null before onCreateView, so this step is skipped if the fragment appears
        // before its view exists.
        if(this.buttonBack != null)
        {
            if(BaseActivity.getInstance().canGoBack())
            {
                this.buttonBack.setVisibility(View.VISIBLE);
            }
            else
            {
                this.buttonBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each data source is opened, queried once and closed within the call, so no connection stays
     * open between reloads.
     */
    private void reloadData(boolean collapseExpandedArticle)
    {
        if(this.view != null)
        {
            IssuesDataSource datasourceIssue = new IssuesDataSource();
            datasourceIssue.open();
            Issue issue = datasourceIssue.getIssueWithId(this.idIssue);
            datasourceIssue.close();

            TextView navigationBarTitle = (TextView)this.view.findViewById(R.id.navigationbar_title);
            navigationBarTitle.setText(issue.getTitle());
        }

        if(this.adapter != null)
        {
            if(collapseExpandedArticle)
            {
                this.adapter.setIdArticleExpanded(-1);
            }

            ArticlesDataSource articleManager = new ArticlesDataSource();
            articleManager.open();
            List<Article> articles = articleManager.getArticlesOfIssue(this.idIssue);
            System.out.println("issue "+this.idIssue+" nb artiles = "+articles.size());
            articleManager.close();

            // Replaces the adapter's whole list with the articles of this issue rather than
            // appending to it.
            this.adapter.replaceCurrentDataBy(articles);
        }
    }
}
