package ui.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovik.brinovik.R;

/**
 * Section header: an optional icon and a title. The lists also pin a copy of its
 * ItemHeader_LinearLayout at their top.
 */
public class SectionView extends LinearLayout {

    private TextView textView;
    private ImageView imageView;

    public SectionView(Context context) {
        this(context, null);
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_section, this, true);
        textView = (TextView) findViewById(R.id.section_textView);
        imageView = (ImageView) findViewById(R.id.section_imageView);

        // The icons follow the styleable's order: isDate, isCategory, isRegion, isIssue.
        int[] icons = {R.drawable.tag_date_white, R.drawable.tag_category_white, R.drawable.tag_region_white, R.drawable.tag_issue_white};
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionView);
        for (int i = 0; i < icons.length; i++) {
            if (a.getBoolean(i, false)) imageView.setImageResource(icons[i]);
        }
        a.recycle();
    }

    /**
     * A resourceId of -1 hides the icon.
     */
    public void setSection(String text, int resourceId) {
        textView.setText(text);
        if (resourceId == -1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resourceId);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
