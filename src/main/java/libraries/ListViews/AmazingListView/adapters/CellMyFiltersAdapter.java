/*
 * Adapts a list of Page objects for a list of filters, drawing each page with a CellMyFilters cell
 * and the final row with a CellMyFiltersAdd cell. Every page gets the same section identifier, so
 * all rows fall into one section with no header text or icon. Data enters through
 * replaceCurrentDataBy or insertDataInList, which hand the base adapter a section comparator and a
 * row comparator that puts region pages ahead of other types and then orders by name.
 */
package libraries.ListViews.AmazingListView.adapters;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import background.ApplicationContext;

import database.data.Page;

import java.util.Comparator;
import java.util.List;

import libraries.ListViews.AmazingListView.CellBase;
import libraries.ListViews.AmazingListView.CellBaseAdapter;

import tools.Enumerators.PageType;

import ui.CustomView.CellMyFilters;
import ui.CustomView.CellMyFiltersAdd;

public class CellMyFiltersAdapter extends CellBaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CellBase view;

        // The last position always renders the add cell, so no page is fetched for it; every
        // earlier position is treated as a Page.
        if (this.getCount() - 1 == position) {
            CellMyFiltersAdd viewAdd;

            // The exact class is checked because a recycled view may be either cell type, and
            // casting a filters cell to the add cell would throw a ClassCastException.
            if (convertView != null && convertView.getClass() == CellMyFiltersAdd.class) {
                viewAdd = (CellMyFiltersAdd)convertView;
            } else {
                viewAdd = new CellMyFiltersAdd(ApplicationContext.getContext());
            }

            view = viewAdd;
        } else {
            CellMyFilters viewFilters;

            if (convertView != null && convertView.getClass() == CellMyFilters.class) {
                viewFilters = (CellMyFilters)convertView;
            } else {
                viewFilters = new CellMyFilters(ApplicationContext.getContext());
            }

            // A recycled filters cell is set up again with the page at this position, so its
            // earlier content is overwritten.
            Page page = (Page)getItem(position);
            viewFilters.setup(page);

            view = viewFilters;
        }

        return view;
    }

    @Override
    public String getSectionText(int section) {
        return "";
    }

    @Override
    public int getSectionResource(int section) {
        return -1;
    }

    @Override
    public String getSectionIdentifier(Object object) {
        // This constant identifier puts every page into one section, which fits the empty section
        // text and the -1 resource.
        return "0";
    }

    private Comparator<Object> getComparatorRow() {
        return new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                Page page1 = (Page) object1;
                Page page2 = (Page) object2;

                //Sort by type before
                if (page1.getPageType() != page2.getPageType()) {
                    // When types differ, a region page sorts first: a region page named "Zeta"
                    // compared with a category page named "Alpha" returns -1 and precedes it, even
                    // though its name sorts later.
                    return page1.getPageType() == PageType.PageTypeRegion ? -1 : 1;
                }

                //Then name
                return page1.getPageName().compareTo(page2.getPageName());
            }
        };
    }

    private Comparator<Pair<String, List<? extends Object>>> getComparatorSection() {
        return new Comparator<Pair<String, List<? extends Object>>>() {
            @Override
            public int compare(Pair<String, List<? extends Object>> object1, Pair<String, List<? extends Object>> object2) {
                String identifier1 = String.valueOf(object1.first);
                String identifier2 = String.valueOf(object2.first);

                // Identifiers are compared as strings, so "0" sorts before "1", and "10" would
                // sort before "2".
                return  identifier1.compareTo(identifier2);
            }
        };
    }

    /**
     * Both entry points build fresh comparators and differ only in the base method they call,
     * which either replaces the current rows or adds to them.
     */
    public void replaceCurrentDataBy(List<? extends Object> listData) {
        Comparator<Pair<String, List<? extends Object>>> comparatorSection = this.getComparatorSection();
        Comparator<Object> comparatorRow = this.getComparatorRow();
        super.replaceCurrentDataBy(listData, comparatorSection, comparatorRow);
    }

    public void insertDataInList(List<? extends Object> listData) {
        Comparator<Pair<String, List<? extends Object>>> comparatorSection = this.getComparatorSection();
        Comparator<Object> comparatorRow = this.getComparatorRow();
        super.insertDataInList(listData, comparatorSection, comparatorRow);
    }

}
