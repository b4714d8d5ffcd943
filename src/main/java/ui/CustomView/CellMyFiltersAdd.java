package ui.CustomView;

import android.content.Context;
import android.view.LayoutInflater;

import com.brinovik.brinovik.R;

import libraries.ListViews.AmazingListView.CellBase;

/**
 * Last row of My Filters; a tap on it opens the filter editor.
 */
public class CellMyFiltersAdd extends CellBase {

    public CellMyFiltersAdd(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cell_myfilters_add, this, true);
    }
}
