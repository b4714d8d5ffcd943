package libraries.ListViews.AmazingListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that pins the header of the first visible section at its top. The pinned view is not
 * a child: the list measures, places and draws it itself, as the adapter describes it.
 * The adapter must be a CellBaseAdapter; the list becomes its scroll listener and its listener.
 */
public class SectionsAndScrollListView extends ListView implements CellBaseAdapter.CellBaseAdapterListener {

    private View headerView;
    private boolean headerViewVisible = false;
    private CellBaseAdapter adapter;

    public SectionsAndScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (CellBaseAdapter) adapter;
        this.adapter.setListener(this);
        setOnScrollListener(this.adapter);
    }

    /**
     * Called by the adapter on every scroll and layout. The position counts header views, so
     * they are taken off to get the adapter's position.
     */
    public void configureHeaderView(int firstVisiblePosition) {
        if (headerView == null || adapter == null) return;
        int position = firstVisiblePosition - getHeaderViewsCount();
        int state = position < adapter.getCount() ? adapter.getPinnedHeaderState(position) : CellBaseAdapter.PINNED_HEADER_GONE;
        headerViewVisible = state != CellBaseAdapter.PINNED_HEADER_GONE;
        if (!headerViewVisible) return;

        adapter.configurePinnedHeader(headerView, position, 255);
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = headerView.getMeasuredHeight();
        int top = 0;
        // On the last row of a section the next section's header pushes this one up.
        if (state == CellBaseAdapter.PINNED_HEADER_PUSHED_UP && getChildAt(0).getBottom() < height) {
            top = getChildAt(0).getBottom() - height;
        }
        headerView.layout(0, top, getWidth(), top + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerViewVisible) {
            canvas.save();
            canvas.translate(0, headerView.getTop());
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void noMorePages() {}

    @Override
    public void noPreviousPages() {}

    @Override
    public void mayHaveMorePages() {}

    @Override
    public void mayHavePreviousPages() {}

    @Override
    public void noItems() {}

    @Override
    public void haveItems() {}
}
