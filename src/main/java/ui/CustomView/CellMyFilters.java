/*
 * Shows one saved filter as a list row: the constructor inflates cell_myfilters into the cell, and
 * setup, called for each row it binds, keeps the Page and fills the title and the type icon.
 */
package ui.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import database.data.Page;

import libraries.ListViews.AmazingListView.CellBase;

import tools.Enumerators.PageType;

/**
 * List cell for one saved filter: its type icon and name.
 */
public class CellMyFilters extends CellBase {

    /**
     * Null until setup is first called.
     */
    public Page page;

    public CellMyFilters(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cell_myfilters, this, true);
    }

    /**
     * Any page type other than category gets the region icon, PageTypeNone included.
     */
    public void setup(Page page) {
        this.page = page;
        ((TextView) findViewById(R.id.textview_title)).setText(page.getPageName());
        ((ImageView) findViewById(R.id.imageview_icon)).setImageResource(page.getPageType() == PageType.PageTypeCategory ? R.drawable.tag_category_grey : R.drawable.tag_region_grey);
    }
}
