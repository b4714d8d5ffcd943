/*
 * A toggleable chip that shows a year, or "Last 12 months" when the year is 9999. A tap flips the
 * highlight, and only the change to highlighted reports the year through tokenTouched. The change
 * back to normal is silent. setup applies a year and a highlight state from outside.
 * highlightToken and unhighlightToken update the flag even when the views are missing, as in a
 * layout preview.
 */
package ui.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import ui.Activities.BaseActivity;

public class TokenYearView extends LinearLayout {

    private LinearLayout layoutMain = null;

    private TextView textViewToken = null;

    public TokenYearViewDelegate delegate = null;

    /**
     * Flipped by taps and set by setup, highlightToken and unhighlightToken.
     */
    private boolean isHighlighted = false;

    /**
     * Starts at -1, so a token that has not been set up shows "-1".
     */
    public Integer year = -1;

    public TokenYearView(Context context)
    {
        this(context,null);
    }

    public TokenYearView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_token_year, this, true);

        if(!isInEditMode()) {
            layoutMain = (LinearLayout)findViewById(R.id.token_main_layout);
            textViewToken = (TextView)findViewById(R.id.token_textview);

            // The fields still hold their initial values here (false and -1). This branch
            // therefore always applies the normal style and the text "-1", and setup replaces both
            // later.
            if(isHighlighted) {
                highlightToken();
            }
            else {
                unhighlightToken();
            }

            // 9999 stands for the rolling last-12-months period
            if (year == 9999) {
                textViewToken.setText("Last 12 months");
            } else {
                textViewToken.setText(year.toString());
            }

            Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");
            textViewToken.setTypeface(font);

            setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Flipped before the test. For example, a fresh token goes from false to true
                    // on its first tap and reports its year.
                    isHighlighted = !isHighlighted;
                    if (isHighlighted) {
                        // Only highlighting reports to the delegate, so the owner hears nothing
                        // when a token is turned off by a tap.
                        if(delegate != null)
                            delegate.tokenTouched(year);

                        highlightToken();
                    } else {
                        unhighlightToken();
                    }
                }
            });
        }
    }

    public void unhighlightToken() {
        isHighlighted = false;
        // layoutMain is null only in a layout preview. The flag is still updated, so a later tap
        // toggles from the right state.
        if(layoutMain != null) {
            layoutMain.setBackgroundResource(R.drawable.library_token_normal);
            textViewToken.setTextColor(Color.parseColor("#9c9c9c"));
        }
    }

    public void highlightToken() {
        isHighlighted = true;
        if(layoutMain != null) {
            layoutMain.setBackgroundResource(R.drawable.library_token_highlighted);
            textViewToken.setTextColor(getResources().getColor(R.color.White));
        }
    }

    /**
     * The highlight state is applied before the text. The text is written only when the view
     * exists, which again is every case except a layout preview.
     */
    public void setup(Integer yearCurrent, boolean bIsHighlighted) {
        year = yearCurrent;
        isHighlighted = bIsHighlighted;
        if(isHighlighted) {
            highlightToken();
        }
        else {
            unhighlightToken();
        }

        if(textViewToken != null) {
            // For example, setup(9999, true) shows "Last 12 months" in the highlighted style,
            // while setup(2015, false) shows "2015" in grey.
            if (year == 9999) {
                textViewToken.setText("Last 12 months");
            } else {
                textViewToken.setText(year.toString());
            }
        }
    }

    public interface TokenYearViewDelegate
    {
        public void tokenTouched(Integer year);
    }
}
