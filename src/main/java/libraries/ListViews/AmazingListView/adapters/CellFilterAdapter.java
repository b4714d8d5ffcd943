/*
 * Feeds a page filter list in three groups: pages matching selectedPages first, then region pages,
 * then all other pages. Rows whose type and name match a selected page are ticked. Headers have no
 * text and no icon, and getView binds none.
 */
package libraries.ListViews.AmazingListView.adapters;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import background.ApplicationContext;

import database.data.Page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import libraries.ListViews.AmazingListView.CellBaseAdapter;

import tools.Enumerators.PageType;

import ui.CustomView.CellFilter;

public class CellFilterAdapter extends CellBaseAdapter {
  /**
   * Matched by page type and name, not by object identity, both in getView and when a section key
   * is chosen.
   */
  public  List<Page>        selectedPages = new ArrayList<Page>();

  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
  
    CellFilter cell = (CellFilter) convertView;
    if (cell == null) {
      cell = new CellFilter(ApplicationContext.getContext());
    }
  
    Page page = (Page) this.getItem(position);
    boolean ticked = false;
    
    for ( Page p : selectedPages ) {
      if ( page.getPageType() == p.getPageType() &&  page.getPageName().equals(p.getPageName()) ) {
        ticked = true;
        break;
      }
    }
    
    cell.setup(page, ticked);
  
    return cell;
  }

  @Override
  public String getSectionText(int Position) {
    return "";
  }

  @Override
  public int getSectionResource(int Position) {
    return -1;
  }


  @Override
  public String getSectionIdentifier(Object obj) {
    Page page = (Page) obj;
    for ( Page s : selectedPages ) {
      if ( page.getPageType() == s.getPageType() &&  page.getPageName().equals(s.getPageName()) ) {
        // Keys "0", "1" and "2" sort ascending as strings in insertDataInList, so selected pages
        // lead, then region pages.
        return "0";
      }
    }
    return (page.getPageType() == PageType.PageTypeRegion ? "1" : "2");

  }

	public void insertDataInList(List<? extends Object> listData) {
		Comparator<Pair<String, List<? extends Object>>> comparatorSection = new Comparator<Pair<String, List<? extends Object>>>() {
			@Override
			public int compare(Pair<String, List<? extends Object>> o1, Pair<String, List<? extends Object>> o2) {
        return String.valueOf(o1.first).compareTo(String.valueOf(o2.first));
			}
		};
		Comparator<Object> comparatorRow = new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        Page page0 = (Page) o1;
        Page page1 = (Page) o2;
        // Pages of the same type sort by name; when the types differ and one is the region type,
        // that page comes first.
        return (page0.getPageType() != page1.getPageType() ? (page0.getPageType() == PageType.PageTypeRegion ? -1 : 1) : page0.getPageName().compareTo(page1.getPageName()));
      }
    };
		super.insertDataInList(listData,comparatorSection,comparatorRow);
	}

  
}
