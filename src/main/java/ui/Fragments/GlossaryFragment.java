/*
 * Builds a searchable glossary screen from the bundled Glossary.html asset. onCreateView parses
 * each line that starts with "<a>" into a Glossary entry and keeps the full list in glossaries.
 * The search field's watcher calls reloadGlossary, which pushes either the full list or a filtered
 * one into the adapter. At most one entry is expanded at a time: the adapter holds its word, and
 * cellIsTouched, showWord, handleMessage and viewWillAppear all find cells by a tag equal to that
 * word. Messages sent to handler toggle the expanded cell or cancel a pending toggle, and a login
 * change resets search, expansion and scroll.
 */
package ui.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import background.ApplicationContext;
import background.EmailManager;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Glossary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libraries.ListViews.AmazingListView.adapters.CellGlossaryAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import tools.KeyboardManager;
import tools.Session.SessionManager;

import ui.Activities.BaseActivity;
import ui.CustomView.CellGlossary;
import ui.CustomView.SectionView;

public class GlossaryFragment extends BaseFragment implements SessionManager.LoginListener, Handler.Callback {

    /**
     * Message what-code that handleMessage answers by toggling the cell of the currently expanded
     * word.
     */
    public static final int CLICK_ON_WEBVIEW = 1;

    /**
     * Message what-code that drops any queued CLICK_ON_WEBVIEW message, so that pending toggle
     * never runs.
     */
    public static final int CLICK_ON_URL = 2;

    private CellGlossaryAdapter adapter = null;

    private EditText editTextGlossary;

    private PullToRefresh_SectionsAndScrollListView listWords;

    /**
     * Every entry parsed from the asset, in file order; reloadGlossary filters from this list and
     * never changes it.
     */
    private List<Glossary> glossaries;

    /**
     * Shown by the list when it has no data; reloadGlossary rewrites its message when a search
     * matches nothing.
     */
    private View emptyView = null;

    private View view;

    /**
     * Created with this fragment as its callback, so every message sent to it is handled by
     * handleMessage on the thread that built the fragment.
     */
    public final Handler handler = new Handler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers for login changes so that loginStateChanged can reset the screen.
        SessionManager.getInstance().addLoggedListener(this);

        glossaries = new ArrayList<Glossary>();

        try {
            // If reading the asset throws, the catch below leaves glossaries with whatever entries
            // were parsed before the failure, possibly none.
            BufferedReader r = new BufferedReader(new InputStreamReader(
                    ApplicationContext.getContext().getAssets().open("Glossary.html")));
            String line = r.readLine();
            while (line != null) {
                if ((line != null) && !line.equals("") && !line.isEmpty()
                        && line.startsWith("<a>")) {
                    int indexEndWord = line.indexOf("</a>");
                    if (indexEndWord != -1) {
                        // Skips the three characters of "<a>"; for example, "<a>Foo</a><b>F</b>
                        // text" gives indexEndWord 6 and word "Foo".
                        String word = line.substring(3, indexEndWord);
                        String acronym = null;
                        int indexEndAcronym = line.indexOf("</b>");
                        if (indexEndAcronym != -1) {
                            // Starts after the four characters of "</a>" plus three more; in the
                            // example, substring(13, 14) gives acronym "F".
                            acronym = line.substring(indexEndWord + 4 + 3, indexEndAcronym);
                        }
                        // Without "</b>" the explanation starts right after "</a>", and acronym
                        // stays null.
                        if (indexEndAcronym == -1)
                            indexEndAcronym = indexEndWord;
                        // In the example this is substring(18), the text " text" including its
                        // leading space; a line with nothing after the last tag yields an empty
                        // explanation and is dropped below.
                        String explanation = line.substring(indexEndAcronym + 4, line.length());

                        if ((explanation != null) && !explanation.isEmpty()
                                && !explanation.equals("")) {
                            glossaries.add(new Glossary(word, acronym, explanation));
                        }
                    }
                }
                line = r.readLine();
            }
            r.close();
        } catch (IOException e) {
            // do nothing
        }

        view = inflater.inflate(R.layout.fragment_glossary, container, false);

        TextView navigationBarTitle = (TextView) view.findViewById(R.id.navigationbar_title);
        Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
        navigationBarTitle.setTypeface(fontNavigationBar);

        buttonBack = (Button) view.findViewById(R.id.button_back);
        buttonBack.setTypeface(fontNavigationBar);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BaseActivity.getInstance().canGoBack()) {
                    BaseActivity.getInstance().goBack();
                }
            }
        });

        listWords = (PullToRefresh_SectionsAndScrollListView) view.findViewById(R.id.listWords);
        adapter = new CellGlossaryAdapter();
        listWords.setAdapter(adapter);

        SectionView sectionView = new SectionView(BaseActivity.getInstance());
        sectionView.findViewById(R.id.section_imageView).setVisibility(View.GONE);
        listWords.setPinnedHeaderView(sectionView.findViewById(R.id.ItemHeader_LinearLayout));

        // The add button in the empty view passes the current search text to
        // EmailManager.showAddToGlossary.
        emptyView = View.inflate(view.getContext(), R.layout.view_empty_glossary, null);
        Button buttonAdd = (Button) emptyView.findViewById(R.id.Button_empty_glossary_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                KeyboardManager.dismissKeyboard();
                EmailManager.showAddToGlossary(BaseActivity.getInstance(), editTextGlossary.getText().toString());
            }

        });
        listWords.setHeaderNoDatasView(emptyView);
        // Pull-to-refresh is switched off because the data comes from a fixed asset.
        listWords.setCurrentState(PullToRefresh_SectionsAndScrollListView.State.DISABLED);

        listWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only real glossary cells are toggled; other rows such as headers are ignored.
                if (view.getClass().equals(CellGlossary.class)) {
                    CellGlossary cell = (CellGlossary) view;
                    cellIsTouched(cell);
                }
            }
        });

        final TextWatcher inputTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignores calls that arrive before editTextGlossary is assigned, or whose Editable
                // hash code differs from the field's current text.
                if ((editTextGlossary == null) || (s.hashCode() != editTextGlossary.getText().hashCode()))
                    return;
                Button buttonDelete = (Button) view.findViewById(R.id.editText_search_glossary_delete);
                LinearLayout layoutHint = (LinearLayout) view.findViewById(R.id.hint_search_glossary);
                // The delete button and the hint swap places depending on whether any text has
                // been typed.
                if (editTextGlossary.getText().length() == 0) {
                    buttonDelete.setVisibility(View.GONE);
                    layoutHint.setVisibility(View.VISIBLE);
                } else {
                    buttonDelete.setVisibility(View.VISIBLE);
                    layoutHint.setVisibility(View.GONE);
                }

                // Reloading also clears the expanded word, so each edit starts with every cell
                // collapsed.
                reloadGlossary(editTextGlossary.getText().toString());
            }
        };

        editTextGlossary = (EditText) view.findViewById(R.id.editText_search_glossary);
        editTextGlossary.addTextChangedListener(inputTextWatcher);
        // Runs only after the watcher is attached, so this setText goes through afterTextChanged
        // and performs the first reloadGlossary with the full list.
        editTextGlossary.setText("");

        Button buttonDeleteGlossary = (Button) view.findViewById(R.id.editText_search_glossary_delete);
        buttonDeleteGlossary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                editTextGlossary.setText("");
            }
        });

        KeyboardManager.setupUI(view);
        return view;
    }

    /**
     * Clearing the field goes through the watcher, which reloads the full list and clears the
     * expanded word before the position lookup. If the cell is on screen it is toggled open
     * directly; otherwise only the adapter's expanded word is set after scrolling to it.
     */
    public void showWord(String word) {

        editTextGlossary.setText("");

        // A return of -1 is treated as "word not in the list", and nothing happens.
        int position = adapter.getWordPosition(word);
        if (position != -1) {
            Glossary glossary = (Glossary) listWords.getItemAtPosition(position);
            if (glossary != null) {
                CellGlossary cell = (CellGlossary) listWords.findViewWithTag(glossary.getWord());
                if (cell != null) {
                    listWords.setSelection(position);
                    cellIsTouched(cell);
                } else {
                    listWords.setSelection(position);
                    adapter.setWordExpanded(glossary.getWord());
                }
            }
        }
    }

    /**
     * Toggles one cell while keeping at most one expanded. Tapping the expanded word collapses it
     * and clears the adapter state. Tapping another word first clears the adapter state and
     * collapses the old cell, if its view is still found by tag, then records and expands the new
     * one.
     */
    private void cellIsTouched(CellGlossary cell) {

        String word = cell.word.getWord();

        if ((adapter.getWordExpanded() != null) && adapter.getWordExpanded().equals(word)) {
            cell.expandCell(false);
            adapter.setWordExpanded(null);
        } else {
            if (adapter.getWordExpanded() != null) {
                String wordToCollapse = adapter.getWordExpanded();
                adapter.setWordExpanded(null);
                CellGlossary cellToCollapse = (CellGlossary) listWords.findViewWithTag(wordToCollapse);
                if (cellToCollapse != null) {
                    cellToCollapse.expandCell(false);
                }
            }
            adapter.setWordExpanded(cell.word.getWord());
            cell.expandCell(true);
        }
    }

    /**
     * Matching is a case-insensitive substring test over word, acronym and explanation, using the
     * UK locale. For example, "  DNS " becomes "dns". A null or blank search restores the full
     * list.
     */
    private void reloadGlossary(String search) {

        adapter.setWordExpanded(null);

        String searchOriginal = search;
        if (search != null) {
            search = search.trim().toLowerCase(Locale.UK);
            if (!search.equals("")) {

                List<Glossary> filteredGlossary = new ArrayList<Glossary>();

                for (Glossary glossary : glossaries) {
                    if (glossary.getWord().toLowerCase(Locale.UK).contains(search) ||
                            glossary.getAcronym().toLowerCase(Locale.UK).contains(search) ||
                            glossary.getExplanation().toLowerCase(Locale.UK).contains(search)) {
                        filteredGlossary.add(glossary);
                    }
                }

                adapter.replaceCurrentDataBy(filteredGlossary);

                if (filteredGlossary.isEmpty()) {
                    TextView emptyTextView = (TextView) emptyView.findViewById(R.id.emptyView_message);
                    // The message quotes searchOriginal, so it shows the text exactly as typed,
                    // untrimmed.
                    emptyTextView.setText("The word \"" + searchOriginal + "\" cannot be found in the glossary.");
                }

                return;
            }
        }

        adapter.replaceCurrentDataBy(glossaries);
    }

    @Override
    public void viewWillAppear() {

        if (adapter != null) {
            if (adapter.getWordExpanded() != null) {
                CellGlossary cellExpanded = (CellGlossary) listWords.findViewWithTag(adapter.getWordExpanded());
                if (cellExpanded != null) {
                    // Refits the expanded cell only when the global text scale factor differs from
                    // the one the cell last used, for example after the setting was changed on
                    // another screen.
                    if (SettingsManager.getInstance().getTextScaleFactor() != cellExpanded.currentTextScaleFactor) {
                        cellExpanded.adjustWebviewFontSize(false);
                    }
                }
            }
        }

        // The back button is shown only when the activity has something to go back to.
        if (buttonBack != null) {
            if (BaseActivity.getInstance().canGoBack()) {
                buttonBack.setVisibility(View.VISIBLE);
            } else {
                buttonBack.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loginStateChanged() {
        // Collapses any entry, clears the search (which reloads the full list through the watcher)
        // and scrolls back to the first item after the header.
        adapter.setWordExpanded(null);
        editTextGlossary.setText("");
        listWords.setSelectionAfterHeaderView();

    }
    
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		
		if (msg.what == CLICK_ON_URL) {
			// Dropping the pending CLICK_ON_WEBVIEW means the expanded cell is not toggled for
			// this tap.
			handler.removeMessages(CLICK_ON_WEBVIEW);
        } 
        else if (msg.what == CLICK_ON_WEBVIEW) { 
        	// The cell is found by the expanded word's tag; cellIsTouched then collapses it,
        	// because it is the expanded word.
        	CellGlossary cell = (CellGlossary) listWords.findViewWithTag(adapter.getWordExpanded());
            cellIsTouched(cell);
        }
        else {
        	// Returning false lets the Handler treat unknown codes as unhandled.
        	handled = false;
        }
		
		return handled;
	}
}
