/*
 * A tappable chip that shows the name of one Page and switches between a collapsed and an expanded
 * look. Each tap flips the state. Expanding first calls the delegate's tokenWillExpand, then shows
 * the delete area and the pressed style. Collapsing goes through collapseToken. A tap on the
 * delete area hands the page to tokenDelete. Region pages use the token1 drawables and colours,
 * and every other page type, or no page at all, uses token2.
 */
package ui.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import database.data.Page;

import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;

public class TokenSearchView extends LinearLayout {

    /**
     * Root of the inflated layout; its background switches between the normal and pressed
     * drawables for the page type.
     */
    private LinearLayout layoutMain = null;

    private TextView textViewToken = null;

    /**
     * Hidden while collapsed and shown while expanded; it is the only target that triggers
     * tokenDelete.
     */
    private LinearLayout layoutDelete = null;

    private ImageView imageViewDelete = null;

    /**
     * Set by the owner. While it is null, taps still change the look but report nothing.
     */
    public TokenViewDelegate delegate = null;

    private boolean isExpanded = false;

    /**
     * Bound by setup and read at every tap. Until setup runs it is null, so taps fall into the
     * token2 branch and the callbacks receive null.
     */
    public Page page = null;

    public TokenSearchView(Context context)
    {
        this(context,null);
    }

    public TokenSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated children become children of this view, which is why
        // the findViewById calls on this view below find them.
        inflater.inflate(R.layout.view_token, this, true);

        // In a layout preview the lookups, font and listeners are skipped, so every view field
        // stays null there.
        if(!isInEditMode()) {
            layoutMain = (LinearLayout)findViewById(R.id.token_main_layout);
            textViewToken = (TextView)findViewById(R.id.token_textview);
            layoutDelete = (LinearLayout)findViewById(R.id.token_layout_delete);
            imageViewDelete = (ImageView)findViewById(R.id.token_imageview_delete);

            Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");
            textViewToken.setTypeface(font);

            // A new token starts collapsed, matching isExpanded being false.
            layoutDelete.setVisibility(View.GONE);

            layoutDelete.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if(delegate != null) {
                        delegate.tokenDelete(page);
                    }
                }
            });

            setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The flag is flipped before it is tested, so the first tap on a fresh token
                    // (false to true) takes the expand branch.
                    isExpanded = !isExpanded;
                    if (isExpanded) {
                        // The delegate is called before any restyling happens on this view.
                        if(delegate != null)
                            delegate.tokenWillExpand(page);

                        layoutDelete.setVisibility(View.VISIBLE);
                        if(page != null && page.getPageType() == PageType.PageTypeRegion) {
                            layoutMain.setBackgroundResource(R.drawable.token1_pressed);
                            textViewToken.setTextColor(getResources().getColor(R.color.Token1TextHighlighted));
                        }
                        else {
                            layoutMain.setBackgroundResource(R.drawable.token2_pressed);
                            textViewToken.setTextColor(getResources().getColor(R.color.Token2TextHighlighted));
                        }

                    } else {
                        collapseToken();
                    }
                }
            });
        }
    }

    /**
     * Restores the normal style for the page type and marks the token collapsed, so the next tap
     * expands it.
     */
    public void collapseToken()
    {
        isExpanded = false;
        layoutDelete.setVisibility(View.GONE);
        if(page != null && page.getPageType() == PageType.PageTypeRegion) {
            layoutMain.setBackgroundResource(R.drawable.token1_normal);
        }
        else {
            layoutMain.setBackgroundResource(R.drawable.token2_normal);
        }
        // The collapsed text colour is white for both page types, while the expanded colours
        // differ by type.
        textViewToken.setTextColor(getResources().getColor(R.color.White));
    }

    /**
     * pageToken must not be null, since its type is read at once. Only the normal background, the
     * cross icon and the text are set here; isExpanded and the delete area's visibility are left
     * as they are.
     */
    public void setup(final Page pageToken)
    {
        page = pageToken;
        if(pageToken.getPageType() == PageType.PageTypeRegion) {
            layoutMain.setBackgroundResource(R.drawable.token1_normal);
            imageViewDelete.setImageResource(R.drawable.token1_cross);
        }
        else {
            layoutMain.setBackgroundResource(R.drawable.token2_normal);
            imageViewDelete.setImageResource(R.drawable.token2_cross);
        }

        textViewToken.setText(pageToken.getPageName());
    }

    public interface TokenViewDelegate {
        public void tokenWillExpand(Page page);

        public void tokenDelete(Page page);
    }
}
