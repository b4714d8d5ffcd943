/*
 * Base row layout for the sectioned list. It exposes the row's SectionView so the adapter can show
 * or hide section headers.
 */
package libraries.ListViews.AmazingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinovik.brinovik.R;

import ui.CustomView.SectionView;

public class CellBase extends LinearLayout{

    /**
     * Subclasses must assign this before getItemSectionView is called; otherwise that call throws
     * a NullPointerException.
     */
    protected View view;

    public CellBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellBase(Context context) {
        super(context);
    }

    public SectionView getItemSectionView() {
    	return (SectionView) view.findViewById(R.id.sectionView);
    }
}
