/*
 * Adapts a list of Page objects for a filter editing list, where each row shows a
 * CellMyFiltersEdit cell with a checked flag and an originally selected flag. Both flags come from
 * matching a page against originalySelectedPages and selectedPages by page type plus name, so
 * distinct objects with equal type and name still match. When originalySelectedPages is non-empty,
 * pages in it form their own first section ahead of the region and category sections; otherwise
 * only region and category sections exist.
 */
package libraries.ListViews.AmazingListView.adapters;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import background.ApplicationContext;

import com.brinovik.brinovik.R;

import database.data.Page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import libraries.ListViews.AmazingListView.CellBaseAdapter;

import tools.Enumerators.PageType;

import ui.CustomView.CellMyFiltersEdit;

public class CellMyFiltersEditAdapter extends CellBaseAdapter {

    /**
     * Pages selected before editing. When this list is non-empty, the adapter switches from two
     * sections to three, and these pages are grouped into section 0.
     */
    public List<Page> originalySelectedPages = new ArrayList<>();
    /**
     * The current selection is consulted only to decide each cell's checked state; nothing in this
     * class changes it.
     */
    public List<Page> selectedPages = new ArrayList<>();

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast without a type check because every row here uses the same cell
        // class; a null convertView gets a new cell.
        CellMyFiltersEdit view = (CellMyFiltersEdit)convertView;

        if (view == null) {
            view = new CellMyFiltersEdit(ApplicationContext.getContext());
        }

        //Setup
        Page page = (Page) this.getItem(position);
        boolean isOriginaly = false;

        // Matching is by type and name rather than object identity, so a reloaded Page that is
        // equal in both still counts as originally selected.
        for (Page original : this.originalySelectedPages) {
            if (page.getPageType() == original.getPageType() && page.getPageName().equals(original.getPageName())) {
                isOriginaly = true;
                break;
            }
        }

        boolean isChecked = false;

        for (Page original : this.selectedPages) {
            if (page.getPageType() == original.getPageType() && page.getPageName().equals(original.getPageName())) {
                isChecked = true;
                break;
            }
        }

        view.setup(page, isChecked, isOriginaly);

        //Header
        int section = getSectionForPosition(position);
        int headerPosition = this.getPositionForSection(section);
        // Only the first row of each section shows the header: if section 1 starts at position 4,
        // row 4 shows it and rows 5 onward do not.
        boolean displaySectionHeader = (headerPosition == position);
        this.bindSectionHeader(view, position, displaySectionHeader);

        return view;
    }

    @Override
    public String getSectionText(int position) {
        // The argument is a row position, which is translated to its section first.
        int section = getSectionForPosition(position);
        String text = "";

        // With no original pages, section 0 is Region and every later section is Category.
        // Otherwise section 0 is the originally selected group, section 1 is Region, and later
        // sections are Category.
        if (originalySelectedPages.size() == 0) {
            switch (section) {
                case 0: {
                    text = "Region";
                    break;
                }
                default: {
                    text = "Category";
                    break;
                }
            }
        } else {
            switch (section) {
                case 0: {
                    text = "Originaly selected filters";
                    break;
                }
                case 1: {
                    text = "Region";
                    break;
                }
                default: {
                    text = "Category";
                    break;
                }
            }
        }

        return  text;
    }

    @Override
    public int getSectionResource(int position) {
        int section = getSectionForPosition(position);
        int resource = -1;

        // Icons follow the same section layout as getSectionText, with the date tag used for the
        // originally selected group.
        if (originalySelectedPages.size() == 0) {
            switch (section) {
                case 0: {
                    resource = R.drawable.tag_region_white;
                    break;
                }
                default: {
                    resource = R.drawable.tag_category_white;
                    break;
                }
            }
        } else {
            switch (section) {
                case 0: {
                    resource = R.drawable.tag_date_white;
                    break;
                }
                case 1: {
                    resource = R.drawable.tag_region_white;
                    break;
                }
                default: {
                    resource = R.drawable.tag_category_white;
                    break;
                }
            }
        }

        return resource;
    }

    @Override
    public String getSectionIdentifier(Object object) {
        Page page = (Page)object;

        // Without originals, the identifier is "0" for region pages and "1" for every other type.
        if (originalySelectedPages.size() == 0 ) {
            return page.getPageType() == PageType.PageTypeRegion ? "0" : "1";
        }

        // An originally selected page gets "0" whatever its type, so a region page that was
        // selected before lands in the first group rather than in the region group "1".
        for (Page original : this.originalySelectedPages) {
            if (page.getPageType() == original.getPageType() && page.getPageName().equals(original.getPageName())) {
                return "0";
            }
        }

        return page.getPageType() == PageType.PageTypeRegion ? "1" : "2";
    }

    public void insertDataInList(List<? extends Object> listData) {
        // Sections are ordered by their identifier strings, giving the order "0", "1", "2" that
        // the section labels above assume.
        Comparator<Pair<String, List<? extends Object>>> comparatorSection = new Comparator<Pair<String, List<? extends Object>>>() {
            @Override
            public int compare(Pair<String, List<? extends Object>> object1, Pair<String, List<? extends Object>> object2) {
                String identifier1 = String.valueOf(object1.first);
                String identifier2 = String.valueOf(object2.first);

                return  identifier1.compareTo(identifier2);
            }
        };

        Comparator<Object> comparatorRow = new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                Page page1 = (Page) object1;
                Page page2 = (Page) object2;

                //Sort by type before
                if (page1.getPageType() != page2.getPageType()) {
                    // Rows use the same order as the non-editing adapter: region pages come first,
                    // then pages are ordered by name within a type.
                    return page1.getPageType() == PageType.PageTypeRegion ? -1 : 1;
                }

                //Then name
                return page1.getPageName().compareTo(page2.getPageName());
            }
        };

        super.insertDataInList(listData, comparatorSection, comparatorRow);
    }

}
