package ui.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Glossary;

import libraries.ExpandItems.ExpandAnimation;
import libraries.ListViews.AmazingListView.CellBase;

import ui.Activities.BaseActivity;
import ui.Fragments.GlossaryFragment;

/**
 * List cell for one glossary term: the word and its acronym, and the explanation in an expandable
 * zone. A tap on the explanation or on a link in it is posted to the glossary screen's handler.
 */
public class CellGlossary extends CellBase {

    public Glossary word;
    public int currentTextScaleFactor;

    private TextView wordView;
    private LinearLayout expandableZone;
    private View viewSeparator;
    private WebView webView;

    public CellGlossary(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cell_glossary, this, true);
        wordView = (TextView) findViewById(R.id.TextView_Glossary_Word);
        expandableZone = (LinearLayout) findViewById(R.id.CellGlossary_ExpandableZone);
        viewSeparator = findViewById(R.id.cell_seperator);
        webView = (WebView) findViewById(R.id.WebView_Glossary_Explanation);

        // Not focusable, so a tap on the rest of the row still reaches the list.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);

        // A tap is posted with a delay; a link tap that follows cancels it through CLICK_ON_URL.
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                BaseActivity.getInstance().glossaryFragment.handler.sendEmptyMessageDelayed(GlossaryFragment.CLICK_ON_WEBVIEW, 500);
                return false;
            }
        });
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                return false;
            }
        });

        // A link's href is the word of another entry, e.g. <a href="Henry Hub">.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GlossaryFragment glossaryFragment = BaseActivity.getInstance().glossaryFragment;
                glossaryFragment.handler.sendEmptyMessage(GlossaryFragment.CLICK_ON_URL);
                glossaryFragment.showWord(Uri.decode(url.substring(url.lastIndexOf('/') + 1)));
                return true;
            }
        });
    }

    public void setup(Glossary glossary, boolean isExpanded, boolean isLast) {
        word = glossary;
        wordView.setText(glossary.getAcronym().isEmpty() ? glossary.getWord() : glossary.getWord() + " (" + glossary.getAcronym() + ")");
        viewSeparator.setVisibility(isLast ? View.VISIBLE : View.GONE);
        adjustWebviewFontSize(true);

        if (isExpanded) {
            // A recycled cell may keep the negative margin of an earlier collapse.
            ((LinearLayout.LayoutParams) expandableZone.getLayoutParams()).bottomMargin = 0;
            expandableZone.setVisibility(View.VISIBLE);
        } else {
            expandableZone.setVisibility(View.GONE);
        }
    }

    public void expandCell(boolean beExpanded) {
        if (beExpanded) adjustWebviewFontSize(false);
        expandableZone.startAnimation(new ExpandAnimation(expandableZone, beExpanded));
    }

    /**
     * Sets the explanation's font size to the current text scale; reloadText also loads the
     * explanation again.
     */
    public void adjustWebviewFontSize(boolean reloadText) {
        currentTextScaleFactor = SettingsManager.getInstance().getTextScaleFactor();
        webView.getSettings().setDefaultFontSize(currentTextScaleFactor);
        if (reloadText) {
            String html = "<link rel=\"stylesheet\" type=\"text/css\" href=\"styleResume.css\" />" + word.getExplanation();
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }
    }
}
