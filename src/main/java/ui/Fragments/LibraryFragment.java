/*
 * Shows a library screen where issues are grouped into year tokens and a coverflow, and the
 * selected issue's articles are listed below. reloadData reads every issue, builds the shared
 * issuesByYear groups and rebuilds the tokens. A touched token goes through tokenTouched to
 * changeYear, which fills the coverflow with one cover per issue of that year. Selecting a cover
 * loads that issue's articles into the list, and a second tap on the selected cover opens the
 * issue. The two indexes currentYear and currentIssue tie these steps together, so reloadData must
 * run before a year is chosen.
 */
package ui.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Issue;
import database.datasources.ArticlesDataSource;
import database.datasources.IssuesDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import libraries.ListViews.AmazingListView.adapters.CellArticleAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import pl.polidea.coverflow.CoverFlow;
import pl.polidea.coverflow.ReflectingImageAdapter;
import pl.polidea.coverflow.ResourceImageAdapter;

import tools.Enumerators.AppType;
import tools.Enumerators.AppViewMode;
import tools.Enumerators.ArticlesSortOrder;
import tools.Enumerators.ArticlesSortType;
import tools.Helpers;

import ui.Activities.BaseActivity;
import ui.CustomView.CellArticle;
import ui.CustomView.TokenYearView;

public class LibraryFragment extends BaseFragment implements TokenYearView.TokenYearViewDelegate {

	private PullToRefresh_SectionsAndScrollListView listArticles;
	private LinearLayout layoutYearTokens						= null;
	private CoverFlow coverflow									= null;
	private TextView textViewIssueTitle							= null;
	
	private ResourceImageAdapter coverImageAdapter				= null;
	private ReflectingImageAdapter reflectingCoverImageAdapter	= null;
	
	private CellArticleAdapter adapter							= null;
	private View view											= null;
	/**
	 * Year key of the group on screen, or -1 before any token has been handled; 9999 is the key of
	 * the last-12-months group.
	 */
	private int currentYear										= -1;
	/**
	 * Id of the issue under the coverflow selection, or -1 when the selected position has no
	 * matching issue.
	 */
	private int currentIssue									= -1;
	
	/**
	 * Pairs of year key and issues, sorted in descending order by key, so the 9999 group comes
	 * first. reloadData replaces the list with a new one on every reload.
	 */
	private List<Pair<Integer, List<Issue>>> issuesByYear = new ArrayList<Pair<Integer,List<Issue>>>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
        view = inflater.inflate(R.layout.fragment_library, container, false);
		
		TextView navigationBarTitle =  (TextView) view.findViewById(R.id.navigationbar_title);
		final Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
		navigationBarTitle.setTypeface(fontNavigationBar);
		
		buttonBack = (Button)view.findViewById(R.id.button_back);
		buttonBack.setTypeface(fontNavigationBar);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BaseActivity.getInstance().canGoBack())
				{
					BaseActivity.getInstance().goBack();
				}
			}
		});
		
		layoutYearTokens = (LinearLayout)view.findViewById(R.id.layout_token);
		textViewIssueTitle = (TextView)view.findViewById(R.id.library_issue_title);
		Typeface font= Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");
		textViewIssueTitle.setTypeface(font);
		
		listArticles = (PullToRefresh_SectionsAndScrollListView)view.findViewById(R.id.listArticles);
		adapter = new CellArticleAdapter();
		adapter.setSortOrder(ArticlesSortOrder.ArticlesSortOrderASC);
		adapter.setSortType(ArticlesSortType.ArticlesSortTypeDate);
		listArticles.setAdapter(adapter);
		listArticles.setCurrentState(PullToRefresh_SectionsAndScrollListView.State.DISABLED);
		// Only CellArticle rows react to touches; other row views from the sectioned list are
		// ignored.
		listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if(view.getClass().equals(CellArticle.class))
				{
					cellIsTouched((CellArticle)view);
				}
			}
		});
		
		coverflow = (CoverFlow)view.findViewById(R.id.coverflowReflect);
		coverflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Issue> issues = getYear(currentYear);
				// The covers may still be those of an earlier load, as in onItemSelected.
				Issue touchedIssue = issues!=null && issues.size()-1>=position ? issues.get(position) : null;
				// A tap opens an issue only when it lands on the cover that is already selected,
				// because currentIssue is set by onItemSelected.
				if(touchedIssue!=null && touchedIssue.getIdIssue()==currentIssue)
				{
					BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeIssue, currentIssue, null, true, true);
				}
			
			}
		});
		coverflow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				List<Issue> issues = getYear(currentYear);
				// Positions map one to one onto the current year's issues, because changeYear
				// builds exactly one cover per issue.
				if(issues!=null && issues.size()-1>=position)
				{
					Issue issue = issues.get(position);
					currentIssue = issue.getIdIssue();
					textViewIssueTitle.setText(issue.getTitle());
					if(adapter!=null && issue!=null)
					{
						// Any expanded cell from the previous issue is forgotten before the list
						// data is swapped.
						adapter.setIdArticleExpanded(-1);
						ArticlesDataSource articleManager = new ArticlesDataSource();
						articleManager.open();
						List<Article> articles = articleManager.getArticlesOfIssue(issue.getIdIssue());
						System.out.println("issue "+issue.getIdIssue()+" nb artiles = "+articles.size());
						articleManager.close();
						adapter.replaceCurrentDataBy(articles);
					}
				}
				else
				{
					textViewIssueTitle.setText("");
					currentIssue = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("Nothing clicked!");
			}
		});
		// The groups must exist before the first year is chosen, or changeYear finds no match and
		// the coverflow stays empty.
		reloadData();
		// Starts on the last-12-months group. If no issue is recent enough, currentYear becomes
		// 9999 and no covers are set.
		tokenTouched(9999);
		
		return view;
    }
	
	/**
	 * Linear search for the group with this year key. It returns that group's own list, not a
	 * copy, or null when no group has the key.
	 */
	public List<Issue> getYear(int year)
	{

		List<Issue> issues = null;
		for(int i=0;i<issuesByYear.size();++i)
		{
			if(issuesByYear.get(i).first==year)
			{
				issues = issuesByYear.get(i).second;
				break;
			}
		}
		return issues;
	}
	
	/**
	 * A logged-in user opens the article. Otherwise the touch toggles an inline expansion, and the
	 * adapter keeps at most one expanded article id.
	 */
	public void cellIsTouched(CellArticle cell)
	{
		if(SettingsManager.getInstance().getLogged())
		{
			BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, cell.idArticle, null, true, true);
		}
		else
		{
			if(adapter.getIdArticleExpanded()!=-1 && adapter.getIdArticleExpanded()==cell.idArticle)
			{
				cell.expandCell(false);
				adapter.setIdArticleExpanded(-1);
			}
			else
			{
				if(adapter.getIdArticleExpanded()!=-1)
				{
					int idToCollapse = adapter.getIdArticleExpanded();
					adapter.setIdArticleExpanded(-1);
					// The open cell is found by its tag, the article id. If it has scrolled away
					// or been recycled, clearing the adapter id is all that happens.
					CellArticle cellToCollapse = (CellArticle) listArticles.findViewWithTag(idToCollapse);
					if(cellToCollapse!=null)
					{
						cellToCollapse.expandCell(false);
					}
				}
				cell.expandCell(true);
				adapter.setIdArticleExpanded(cell.idArticle);
			}
		}
	}
	
	/**
	 * Only a year present in issuesByYear gets new adapters. For an unknown year, currentYear
	 * still changes and the old covers stay.
	 */
	public void changeYear(int newYear)
	{
		// A repeat call for the same year leaves the coverflow and its scroll position alone, once
		// it has covers.
		if(currentYear!=newYear || coverflow.getAdapter()==null)
		{
			currentYear = newYear;
	        System.out.println("Change year "+newYear);
	        int numberOfIssues = 0;
	        for(int i=0;i<issuesByYear.size();++i)
	        {
	        	if(issuesByYear.get(i).first==newYear)
	        	{
	        		numberOfIssues = issuesByYear.get(i).second.size();
	        		System.out.println("Number of issue in year = "+numberOfIssues);
	        		
	        		int[] resourceIds = new int[numberOfIssues];
	        		for(int j=0;j<numberOfIssues;j++)
	        		{
	        			// Every cover shows the same drawable resource, so the count of issues
	        			// alone sets the coverflow's length.
	        			resourceIds[j] = R.drawable.image02;
	        		}
	        		
	        		coverImageAdapter = new ResourceImageAdapter(BaseActivity.getInstance());
	    	        coverImageAdapter.setResources(resourceIds);
	    	        reflectingCoverImageAdapter =  new ReflectingImageAdapter(coverImageAdapter);
	    	        coverflow.setAdapter(reflectingCoverImageAdapter);
	        		break;
	        	}
	        }
			
		}
	}

	@Override
	public void viewWillAppear() {
		reloadData();
		tokenTouched(currentYear);
		if(buttonBack!=null)
		{
			if(BaseActivity.getInstance().canGoBack())
			{
				buttonBack.setVisibility(View.VISIBLE);
			}
			else
			{
				buttonBack.setVisibility(View.GONE);
			}
		}
	}
	
	private void reloadData()
	{
		// Before onCreateView has run there is no view, layoutYearTokens is still null, and the
		// reload is skipped.
		if(view!=null)
		{
			IssuesDataSource issuesDatasource = new IssuesDataSource();
			issuesDatasource.open();
			List<Issue> issues = issuesDatasource.getAllIssues();
	        issuesDatasource.close();
	        
			issuesByYear = new ArrayList<Pair<Integer,List<Issue>>>();
	        List<Issue>last12Months = new ArrayList<Issue>();;
	        // Cutoff in milliseconds; published dates are stored in seconds and multiplied by 1000
	        // before the comparison.
	        long todayLastYear = Helpers.getTodayLastYear().getTime();
	        int latestYear = 0;
	        for(Issue issue:issues)
	        {
	        	int publishedYear = issue.getPublishedYear();
	        	// The latest year is taken before the app-type filter, so skipped issues can still
	        	// set it.
	        	if(publishedYear>latestYear)
	        	{
	        		latestYear = publishedYear;
	        	}
	        	
	        	if(SettingsManager.getInstance().getAppType() == AppType.AppTypeGM && publishedYear<2009)
	        	{
	        		continue;
	        	}
	        	
	        	// Recent issues also stay in their own year group, so one issue can appear under
	        	// both a year token and the 9999 token.
	        	if(issue.getDatePublished()*1000L > todayLastYear && !last12Months.contains(issue))
	        	{
	        		last12Months.add(issue);
	        	}
	        	
	        	boolean found = false;
	        	for(int i=0;i<issuesByYear.size();++i)
	        	{
	        		if(issuesByYear.get(i).first == publishedYear &&  !issuesByYear.get(i).second.contains(issue))
	        		{
	        			issuesByYear.get(i).second.add(issue);
	        			found = true;
	        			break;
	        		}
	        	}
	        	if(!found)
	        	{
	        		List<Issue> newData = new ArrayList<Issue>();
	        		newData.add(issue);
	        		issuesByYear.add(new Pair<Integer, List<Issue>>(publishedYear, newData));
	        	}
	        }

	        System.out.println("Before removing = "+issuesByYear);
	        System.out.println("removing "+latestYear);
	        // The newest year loses its own token. For example, groups 2012, 2013 and 2014 with
	        // recent issues become 2013 and 2012, plus 9999.
	        for(int i=0;i<issuesByYear.size();++i)
	        {
	        	if(issuesByYear.get(i).first == latestYear)
	        	{
	        		issuesByYear.remove(i);
	        		break;
	        	}
	        }
	        System.out.println("After removing = "+issuesByYear);
	        
	        // The 9999 group is added only when it has issues, so a library with no recent issues
	        // has no such token.
	        if(last12Months !=null && last12Months.size()>0)
	        {
	        	issuesByYear.add(new Pair<Integer, List<Issue>>(9999, last12Months));
	        }
	        
	        Collections.sort(issuesByYear, new Comparator<Pair<Integer, List<Issue>>>() {
				public int compare(Pair<Integer, List<Issue>> arg0,Pair<Integer, List<Issue>> arg1) {
					// Compares the second key to the first for a descending order, e.g. 9999,
					// 2013, 2012, so tokens read from the newest year.
					return arg1.first.compareTo(arg0.first);
				}
			});
	        
	        // Walking backwards keeps the indexes valid while removing. Only TokenYearView
	        // children go; any other views in the layout stay.
	        for(int i=layoutYearTokens.getChildCount() -1;i>=0; --i)
	        {
	        	View view = layoutYearTokens.getChildAt(i);
	        	if(view.getClass()==TokenYearView.class)
	        	{
		        	layoutYearTokens.removeViewAt(i);
	        	}
	        }
	        
			for(int i=0;i<issuesByYear.size();++i)
			{
				Integer year = issuesByYear.get(i).first;
				TokenYearView tokenView = new TokenYearView(BaseActivity.getInstance());
				tokenView.delegate=this;
				tokenView.setup(year, false);
				// The current year's token is highlighted as it is rebuilt, so a reload keeps the
				// visible selection.
				if(year==currentYear)
				{
					tokenView.highlightToken();
				}
				layoutYearTokens.addView(tokenView);
			}
		} 
	}

	@Override
	public void tokenTouched(Integer year) {
		if(layoutYearTokens!=null)
		{
			System.out.println("Token touched "+year);
			changeYear(year);
	        
	        for(int i=layoutYearTokens.getChildCount() -1;i>=0; --i)
	        {
	        	View view = layoutYearTokens.getChildAt(i);
	        	if(view.getClass()==TokenYearView.class)
	        	{
		        	TokenYearView token = (TokenYearView)view;
		        	// Compares with intValue because both sides are Integer objects, and == on
		        	// them would test identity instead of value.
		        	if(token.year.intValue()!=year.intValue())
		        	{
		        		token.unhighlightToken();
		        	}
		        	else
		        	{
		        		token.highlightToken();
		        	}
	        	}
	        }
		}
	}
}
