// A small replacement for the cover flow library, written for this project from its callers:
// a horizontally scrolling row of images, sized by the layout's imageWidth and imageHeight.
package pl.polidea.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.brinovik.brinovik.R;

public class CoverFlow extends Gallery {
    private final int imageWidth;
    private final int imageHeight;

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverFlow);
        imageWidth = a.getDimensionPixelSize(R.styleable.CoverFlow_imageWidth, LayoutParams.WRAP_CONTENT);
        imageHeight = a.getDimensionPixelSize(R.styleable.CoverFlow_imageHeight, LayoutParams.WRAP_CONTENT);
        a.recycle();
    }

    /** Each cover the adapter gives without its own size gets imageWidth x imageHeight. */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new Gallery.LayoutParams(imageWidth, imageHeight);
    }
}
