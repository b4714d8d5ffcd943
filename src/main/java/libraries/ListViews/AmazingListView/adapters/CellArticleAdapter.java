/*
 * Feeds a sectioned article list that holds only what is loaded around the previous, current and
 * next page numbers kept by the base class. Neighbouring pages are read on a background task from
 * the page data source. The articles are then merged into the shared section list `all`: sorted
 * when appending, or put in front unsorted when going back. After the merge the list is trimmed
 * back to those three pages, and the delegate is told where to scroll or asked to fetch a page
 * with no stored articles. Section keys, header text, header icon and row order all follow the
 * current sort type and order, and changeFilter regroups every loaded article after they change.
 */
package libraries.ListViews.AmazingListView.adapters;

import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import background.ApplicationContext;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Issue;
import database.data.Page;
import database.datasources.ArticlesDataSource;
import database.datasources.IssuesDataSource;
import database.datasources.PagesDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import libraries.ListViews.AmazingListView.CellBaseAdapter;

import tools.Enumerators.AppType;
import tools.Enumerators.ArticlesSortOrder;
import tools.Enumerators.ArticlesSortType;

import ui.CustomView.CellArticle;

public class CellArticleAdapter extends CellBaseAdapter {
	
	/**
	 * Callbacks from the host list: requestPage is called from the background thread when a page
	 * has no stored articles, and getOffsetTop is read before the list changes and handed back
	 * with scrollToPosition.
	 */
	public interface CellArticleAdaptaterDelegate {
		public void scrollToPosition(int position,int offset);
		public void requestPage(int page);
		public int getOffsetTop();
	}
	
	/**
	 * May stay null, in which case onPreviousPageRequested does nothing; onNextPageRequested and
	 * getView's callers rely on it being set before a next-page load.
	 */
	private CellArticleAdaptaterDelegate delegate;
	
	public void setDelegate(CellArticleAdaptaterDelegate delegate_) {
		delegate = delegate_;
	}
	
	private	Page 				page;
	/**
	 * The single in-flight page load; a new request cancels it without interrupting, and its
	 * onPostExecute ignores results once cancelled, so a superseded load does not change the list.
	 */
	private AsyncTask<Integer, Void, List<Object>> backgroundTask;
	
	private ArticlesSortOrder sortOrder = ArticlesSortOrder.ArticlesSortOrderDESC;
	private ArticlesSortType sortType = ArticlesSortType.ArticlesSortTypeDate;
	/**
	 * -1 means no article is expanded; any other value is matched against article ids in getView.
	 */
	private		int				idArticleExpanded = -1;
	

	public int getIdArticleExpanded() {
		return idArticleExpanded;
	}

	public void setIdArticleExpanded(int idArticleExpanded_) {
		this.idArticleExpanded = idArticleExpanded_;
	}
	
	public void setPage(Page p) {
		this.page = p;
	}
	
	/**
	 * Only stores the value; rows already loaded keep their grouping until changeFilter or a new
	 * insert regroups them.
	 */
	public void setSortOrder(ArticlesSortOrder sortOrder_) {
		sortOrder = sortOrder_;
	}
	
	public void setSortType(ArticlesSortType sortType_) {
		sortType = sortType_;
	}
	
	@Override
	public void onPreviousPageRequested() {
		if ( delegate != null ) {
			// cancel(false) lets a running query finish, but the isCancelled check below then
			// drops its result.
			if ( backgroundTask != null ) backgroundTask.cancel(false);
			backgroundTask = new AsyncTask<Integer, Void, List<Object>>() {
				@Override
				protected List<Object> doInBackground(Integer... params) {
					List<Object> retour = new ArrayList<Object>();
					List<Article> articles = new ArrayList<Article>();
					
					PagesDataSource datasource = new PagesDataSource();
					datasource.open();
					// The page number is read from the field when the task runs, not from the
					// execute parameter.
					articles = datasource.getArticleInPage(page.getPageType(), page.getPageName(), pagePrevious);
					datasource.close();
					
					if ( articles.size() > 0 ) {
						retour.add(articles);
					} else {
						// No articles are stored for that page, so the delegate is asked to fetch
						// it and the result stays empty, leaving the list untouched.
						delegate.requestPage(pagePrevious);
					}
					return retour;
				}
				
				@Override
				protected void onPostExecute(List<Object> listObjectResult) {
					if ( this.isCancelled() == false ) {
						// Captured before the list is modified so the delegate gets the offset of
						// the old layout.
						int currentOffset = delegate.getOffsetTop();
						if ( listObjectResult.size() > 0 ) {
							List<Article> articles = (List<Article>)listObjectResult.get(0);
							// New rows go in front of the existing sections without re-sorting,
							// and trimming then removes rows outside the three kept pages.
							insertArticlesInFirstPosition(articles);
							int retour = keepOnlyThreePagesOfData();
							
							// A previous page number of zero or below means nothing earlier can be
							// loaded.
							if ( pagePrevious <= 0 ) {
								notifyNoPreviousPages();
							} else {
								notifyMayHavePreviousPages();
							}
							
							notifyMayHaveMorePages();
							
							// The trimmed count is passed negated, e.g. 12 removed rows gives -12.
							delegate.scrollToPosition(-retour,currentOffset);
						}
					}
				}
			}.execute(Integer.valueOf(pagePrevious));
		}
	}
	
	@Override
	public void onNextPageRequested(final boolean endReached) {
		if ( backgroundTask != null ) backgroundTask.cancel(false);
		backgroundTask = new AsyncTask<Integer, Void, List<Object>>() {
			@Override
			protected List<Object> doInBackground(Integer... params) {
				List<Object> retour = new ArrayList<Object>();
				List<Article> articles = new ArrayList<Article>();
				
				PagesDataSource datasource = new PagesDataSource();
				datasource.open();
				articles = datasource.getArticleInPage(page.getPageType(), page.getPageName(), pageNext);
				datasource.close();
				
				if ( articles.size() > 0 ) {
					retour.add(articles);
				} else {
					delegate.requestPage(pageNext);
				}
				return retour;
			}
			
			@Override
			protected void onPostExecute(List<Object> listObjectResult) {
				if ( this.isCancelled() == false ) {
					int currentOffset = delegate.getOffsetTop();
					if ( listObjectResult.size() > 0 ) {
						List<Article> articles = (List<Article>)listObjectResult.get(0);
						// Appended through the base class sorted insert, using comparators built
						// for the current sort.
						insertDataInList(articles);
						int retour = keepOnlyThreePagesOfData();
						
						if ( pagePrevious > 0 ) {
							notifyMayHavePreviousPages();
						} else {
							notifyNoPreviousPages();
						}
						
						// endReached comes from the caller and alone decides whether more pages
						// are announced.
						if ( endReached == true ) {
							notifyNoMorePages();
						} else {
							notifyMayHaveMorePages();
						}
						
						// Checked after trimming, since trimming can leave the list empty.
						if ( all.size() <= 0 ) {
							notifyNoItems();
						} else {
							notifyHaveItems();
						}
						// Unlike the previous-page path, the trimmed count is passed as is, not
						// negated.
						delegate.scrollToPosition(retour,currentOffset);
					}
				}
			}
		}.execute();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Base work runs first; its return value is unused and the recycled or new CellArticle is
		// returned instead.
		super.getView(position, convertView, parent);
		
		CellArticle cell = (CellArticle) convertView;
		if (cell == null) {
			cell = new CellArticle(ApplicationContext.getContext());
		}
		
		boolean isLast = false;
		
		// The list item only supplies the id; the row is built from a fresh database read, so
		// stored changes since loading are shown.
		Article article = (Article) this.getItem(position);
		ArticlesDataSource articlesDataSource = new ArticlesDataSource();
		articlesDataSource.open();
		article = articlesDataSource.getArticleWithId(article.getIdArticle());
		articlesDataSource.close();
		
		Issue issue = null;
		// Issues are loaded only for these two app types; every other type hands the cell a null
		// issue.
		if ( SettingsManager.getInstance().getAppType() == AppType.AppTypeGM || SettingsManager.getInstance().getAppType() == AppType.AppTypeLNG ) {
			IssuesDataSource issueDatasource = new IssuesDataSource();
			issueDatasource.open();
			issue=issueDatasource.getIssueWithId(article.getIdIssue());
			issueDatasource.close();
		}
		
		int section = this.getSectionForPosition(position);
		int positionInSection = this.getPositionInSection(position);
		int numSections = this.numberOfSections();
		int numPositionsInSection = this.numberOfRowsInSection(section);
		// isLast ends up true for every row of the final section and every row that is not last in
		// its section; e.g. with two sections of 3 rows, only row 2, the end of section 0, gets
		// false.
		if (section == (numSections - 1) || positionInSection != (numPositionsInSection - 1)) {
			isLast = true;
		}
		
		boolean isExpanded = false;
		// Logged-in users never get an expanded row.
		if ( SettingsManager.getInstance().getLogged() == true ) {
			isExpanded = false;
		} else {
			isExpanded = (idArticleExpanded==-1?false:idArticleExpanded==article.getIdArticle());
		}
		
		cell.setup(article,issue,sortType,isExpanded,isLast,page);
		// Tagging with the article id lets a row view be matched back to its article.
		cell.setTag(Integer.valueOf(article.getIdArticle()));
		cell.adjustLayoutToCurrentState();
		
		boolean isSectionHeader = (this.getPositionForSection(section) == position);
		// The base hideHeader flag suppresses every header, whatever the position.
		this.bindSectionHeader(cell, position, hideHeader ? false : isSectionHeader);
		
		return cell;
	}
	
	/**
	 * Removes each loaded article whose stored page number is not pagePrevious, pageCurrent or
	 * pageNext and returns how many went; e.g. keeping pages 4, 5 and 6, an article recorded on
	 * page 3 is dropped. Articles with no page record for this page type and name stay. Removals
	 * are collected per section and applied after its scan so the index loop is not disturbed, and
	 * sections left empty are removed at the end.
	 */
	public int keepOnlyThreePagesOfData() {
		int returnValue = 0;
		List<Pair<String, List<? extends Object>>> emptiedSections = new ArrayList<Pair<String, List<? extends Object>>>();
		
		for ( int i = 0 ; i < all.size() ; i++ ) {
			List<Article> articlesToDelete = new ArrayList<Article>();
			
			for ( int j = 0 ; j < all.get(i).second.size() ; j++ ) {
				Article article = (Article) all.get(i).second.get(j);
				
				// A data source is opened and closed per article, so the cost grows with the
				// number of loaded rows.
				PagesDataSource datasource = new PagesDataSource();
				datasource.open();
				Page p = datasource.getPage(page.getPageType(), page.getPageName(), article.getIdArticle());
				if ( p != null ) {
					int pageNumber = p.getPageNumber();
					if ( pageNumber != pagePrevious && pageNumber != pageCurrent && pageNumber != pageNext ) {
						articlesToDelete.add(article);
					}
				}
				datasource.close();
			}
			
			returnValue += articlesToDelete.size();
			
			all.get(i).second.removeAll(articlesToDelete);
			
			if ( all.get(i).second.size() == 0 ) {
				emptiedSections.add(all.get(i));
			}
		}
		all.removeAll(emptiedSections);
		
		return returnValue;
	}
	
	/**
	 * Counts rows only, not headers, across sections in order; e.g. sections of 3 and 2 articles
	 * put the second article of the second section at 4. Returns -1 when the id is not loaded.
	 */
	public int getArticlePosition(int idArticle) {
		int retour = 0;
		
		for (final Pair<String, List<? extends Object>> listPair : all) {
			for (final Object o : listPair.second) {
				Article article = (Article)o;
				if ( article.getIdArticle() == idArticle ) {
					return retour;
				} else {
					retour++;
				}
			}
		}
		
		return -1;
	}
	
	@Override
	public int getSectionResource(int Position) {
		// Date and History share the date icon; any sort type without a branch gives -1.
		return	sortType == ArticlesSortType.ArticlesSortTypeCategory
				?
				R.drawable.tag_category_white
				:
				(sortType == ArticlesSortType.ArticlesSortTypeDate
				?
				R.drawable.tag_date_white
				:
				(sortType == ArticlesSortType.ArticlesSortTypeHistory
				?
				R.drawable.tag_date_white
				:
				(sortType == ArticlesSortType.ArticlesSortTypeRegion
				?
				R.drawable.tag_region_white
				:
				(sortType == ArticlesSortType.ArticlesSortTypeIssue
				?
				R.drawable.tag_issue_white
				:-1
				))));
	}
	
	@Override
	public String getSectionText(int Position) {
		// In date mode a section key is a day count since the epoch; it is turned back into a Date
		// and printed with English month names.
		if ( sortType.equals(ArticlesSortType.ArticlesSortTypeDate) ) {
			String stringDateInDays = getSections()[getSectionForPosition(Position)];
			long dateInDays = Long.valueOf(stringDateInDays);
			Date date = new Date(TimeUnit.DAYS.toMillis(dateInDays));
			SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy",Locale.UK);
			return sdf.format(date);
		} else if ( sortType.equals(ArticlesSortType.ArticlesSortTypeIssue) ) {
			// Looks up the issue of this row's article; "..." is shown when that issue is not
			// stored.
			Article article = (Article) this.getItem(Position);
			
			IssuesDataSource datasource = new IssuesDataSource();
			datasource.open();
			Issue issue = datasource.getIssueWithId(article.getIdIssue());
			datasource.close();
			
			return (issue!=null?issue.getTitle():"...");
		} else if ( sortType.equals(ArticlesSortType.ArticlesSortTypeHistory) ) {
			String stringDateInDays = getSections()[getSectionForPosition(Position)];
			long dateInDays = Long.valueOf(stringDateInDays);
			Date sectionDate = new Date(TimeUnit.DAYS.toMillis(dateInDays));
			// Yesterday is built in whole days since the epoch, the same unit as the key, so an
			// earlier key prints a date, a later key shows today, and an equal key shows
			// yesterday.
			Date dateYesterday = new Date(TimeUnit.DAYS.toMillis(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())-1));
			
			String result;
			if ( sectionDate.compareTo(dateYesterday) < 0 ) {
				SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy",Locale.UK);
				result = sdf.format(sectionDate);
			} else if ( sectionDate.compareTo(dateYesterday) > 0 ) {
				result = "Last Read Today";
			} else {
				result = "Last Read Yesterday";
			}
			
			return result;
		}
		// Category and Region keys are already readable text and are shown unchanged.
		return getSections()[getSectionForPosition(Position)];
	}
	
	@Override
	public String getSectionIdentifier(Object obj) {
		// Stays empty when the issue is not found or the sort type has no branch, so such rows
		// share an empty key.
		String retour = "";
		if ( sortType == ArticlesSortType.ArticlesSortTypeDate ) {
			retour = ((Article)obj).getDatePublishedToDays();
		} else if ( sortType == ArticlesSortType.ArticlesSortTypeHistory ) {
			retour = ((Article)obj).getHistoryToDays();
		} else if ( sortType == ArticlesSortType.ArticlesSortTypeCategory ) {
			retour =  ((Article)obj).getCategory();
		} else if ( sortType == ArticlesSortType.ArticlesSortTypeRegion ) {
			retour = ((Article)obj).getRegion();
		} else if ( sortType == ArticlesSortType.ArticlesSortTypeIssue ) {
			Article article = (Article)obj;
			IssuesDataSource datasource = new IssuesDataSource();
			datasource.open();
			Issue issue = datasource.getIssueWithId(article.getIdIssue());
			datasource.close();
			if ( issue != null ) {
				// Issue mode groups by the issue's day value, not by issue id.
				retour = issue.getDatePublishedToDays();
			}
		}
		return retour;
	}
	
	public void replaceCurrentDataBy(List<? extends Object> data) {
		// Comparators are built from sortType and sortOrder at call time, so later setter calls do
		// not affect this insert.
		super.replaceCurrentDataBy(data, this.getComparatorSection(), this.getComparatorRow());
	}
	
	/*
	 * Comparator
	 */
	private Comparator<Object> getComparatorRow() {
		// History rows sort by read value only; every other sort type sorts by publish time, with
		// direction from sortOrder.
		if ( sortType.equals(ArticlesSortType.ArticlesSortTypeHistory) ) {
			return new Comparator<Object>() {
				
				@Override
				public int compare(Object o1, Object o2) {
					// A higher getHistory() value comes first; equal values keep their order.
					return Long.compare(((Article)o2).getHistory(), ((Article)o1).getHistory());
				}
			};
		} else {
			return new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					// DESC puts later publish days first; ASC puts earlier days first. Within a day
					// the publish time orders them the same way.
					return sortOrder.equals(ArticlesSortOrder.ArticlesSortOrderDESC) ? Long.compare(((Article)o2).getDatePublished(), ((Article)o1).getDatePublished()) : Long.compare(((Article)o1).getDatePublished(), ((Article)o2).getDatePublished());
				}
			};
		}
	}
	
	/**
	 * History mode passes a null section comparator to the base insert; other modes compare keys
	 * as plain strings, character by character, descending for DESC.
	 */
	private Comparator<Pair<String, List<? extends Object>>> getComparatorSection() {
		if ( sortType.equals(ArticlesSortType.ArticlesSortTypeHistory) ) {
			return null;
		}
		
		if ( sortOrder.equals(ArticlesSortOrder.ArticlesSortOrderDESC) ) {
			return new Comparator<Pair<String, List<? extends Object>>>() {
				@Override
				public int compare(Pair<String, List<? extends Object>> o1, Pair<String, List<? extends Object>> o2) {
					return String.valueOf(o2.first).compareTo(String.valueOf(o1.first));
				}
			};
		} else {
			return new Comparator<Pair<String, List<? extends Object>>>() {
				@Override
				public int compare(Pair<String, List<? extends Object>> o1, Pair<String, List<? extends Object>> o2) {
					return String.valueOf(o1.first).compareTo(String.valueOf(o2.first));
				}
			};
		}
	}
	
	public void insertDataInList(List<? extends Object> listData) {
		super.insertDataInList(listData, this.getComparatorSection(), this.getComparatorRow());
	}
	
	/**
	 * Rebuilds all so the sections of the given articles come first, in the order the articles
	 * first appear, with no comparator applied. Old sections follow: each old section's rows are
	 * appended after the new rows of a section with the same key, ignoring case, or the old
	 * section is kept whole at the end. E.g. new keys B, A and old keys A, C give B, A (new rows
	 * then old), C.
	 */
	public void insertArticlesInFirstPosition(List<Article> articlesToInsert) {
		// Snapshot taken before clearing, since all is reused to hold the result.
		Object[] oldSections = all.toArray();
		all.clear();
		
		for ( int i = 0 ; i < articlesToInsert.size() ; i++ ) {
			Article article = articlesToInsert.get(i);
			
			String header = getSectionIdentifier(article);
			
			// Add the article to its section, or create the section
			boolean create = true;
			for (int j = 0; j < all.size(); j++) {
				// An article already in a same-key section is not added again; the loop falls
				// through and a second section with that key is created.
				if (all.get(j).first.equalsIgnoreCase(header) && !all.get(j).second.contains(article)) {
					((List) all.get(j).second).add(article);
					create = false;
					break;
				}
			}
			
			if (create) {
				List<Article> sectionArticles = new ArrayList<Article>();
				sectionArticles.add(article);
				all.add(new Pair<String,List<? extends Object>>(header,sectionArticles));
			}
		}
		
		for ( int m = 0 ; m < oldSections.length ; m++ ) {
			Pair<String, List<? extends Object>> oldSection = (Pair<String, List<? extends Object>>) oldSections[m];
			boolean foundMatch = false;
			
			// Only the first same-key section receives the old rows.
			for ( int z = 0 ; z < all.size() && foundMatch == false ; z++ ) {
				Pair<String, List<? extends Object>> section = all.get(z);
				if ( section.first.equalsIgnoreCase(oldSection.first) ) {
					((List) section.second).addAll(oldSection.second);
					foundMatch = true;
				}
			}
			
			if ( foundMatch == false ) {
				all.add(oldSection);
			}
		}
	}

	/*
	 Filter
	 */
	public void changeFilter(ArticlesSortType sortType_,ArticlesSortOrder sortOrder_) {
		// A null argument keeps that setting, e.g. changeFilter(null, ASC) only flips the order.
		if ( sortType_ != null ) {
			sortType = sortType_;
		}
		if ( sortOrder_ != null ) {
			sortOrder = sortOrder_;
		}
		// Every loaded article is flattened and reinserted so sections and rows follow the new
		// settings before the view is redrawn.
		List<Article> articles = new ArrayList<Article>();
		for (Pair<String, List<? extends Object>> section : all) {
			articles.addAll((Collection<? extends Article>) (List) section.second);
		}
		all.clear();
		insertDataInList(articles);
		
		this.notifyDataSetChanged();
	}
	
}
