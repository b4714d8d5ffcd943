/*
 * Shows one entry of the filter editor's list: the constructor inflates cell_myfilters_edit, setup
 * binds a Page and draws its name, icon and tick, and highlightTick redraws only the tick, so the
 * row can change its tick without being bound again.
 */
package ui.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import database.data.Page;

import libraries.ListViews.AmazingListView.CellBase;

import tools.Enumerators.PageType;

/**
 * List cell of the filter editor: type icon, name and tick. An originally selected filter shows
 * its name in bold.
 */
public class CellMyFiltersEdit extends CellBase {

    /**
     * Null until setup is first called.
     */
    public Page page;

    public CellMyFiltersEdit(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cell_myfilters_edit, this, true);
    }

    public void setup(Page page, boolean isChecked, boolean isOriginaly) {
        this.page = page;
        TextView title = (TextView) findViewById(R.id.textview_title);
        title.setText(page.getPageName());
        // The typeface is set in both cases, so a recycled row that was bold for an earlier page
        // goes back to normal.
        title.setTypeface(null, isOriginaly ? Typeface.BOLD : Typeface.NORMAL);
        ((ImageView) findViewById(R.id.imageview_icon)).setImageResource(page.getPageType() == PageType.PageTypeCategory ? R.drawable.tag_category_grey : R.drawable.tag_region_grey);
        highlightTick(isChecked);
    }

    /**
     * Looks the tick view up on every call rather than keeping a reference to it.
     */
    public void highlightTick(boolean isTicked) {
        ((ImageView) findViewById(R.id.imageview_tick)).setImageResource(isTicked ? R.drawable.myfilters_tick_yes : R.drawable.myfilters_tick_no);
    }
}
