/*
 * Feeds an alphabetical glossary list grouped by the upper-cased first letter of each word, with
 * rows inside a letter sorted by word. One entry can be shown expanded by storing its word.
 * getWordPosition finds an entry's flat row index by word or acronym.
 */
package libraries.ListViews.AmazingListView.adapters;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import background.ApplicationContext;

import database.data.Glossary;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import libraries.ListViews.AmazingListView.CellBaseAdapter;

import ui.CustomView.CellGlossary;

public class CellGlossaryAdapter extends CellBaseAdapter {

  /**
   * Null means no entry is expanded; compared with getWord() exactly, case included.
   */
  private String wordExpanded = null;


  public String getWordExpanded() {
    return wordExpanded;
  }

  public void setWordExpanded(String wordExpanded) {
    this.wordExpanded = wordExpanded;
  }

  /**
   * Matches word or acronym ignoring case, using UK lowercasing, and counts rows only, across
   * sections in order; e.g. sections of 4 and 2 put the first row of the second section at 4.
   * Returns -1 when nothing matches.
   */
  public int getWordPosition(String word) {
    String searchedWord = word.toLowerCase(Locale.UK);
    int retour = 0;
    for (final Pair<String, List<? extends Object>> listPair : all) {
      for (final Object o : listPair.second) {
        Glossary glossary = (Glossary) o;
        if (glossary.getWord().toLowerCase(Locale.UK).equals(searchedWord)) {
          return retour;
        }
        if (glossary.getAcronym().toLowerCase(Locale.UK).equals(searchedWord)) {
          return retour;
        }

        retour += 1;
      }
    }

    return -1;
  }


  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    CellGlossary cell = (CellGlossary) convertView;
    if (cell == null) {
      cell = new CellGlossary(ApplicationContext.getContext());
    }

    int section = getSectionForPosition(position);
    int positionInSection = getPositionInSection(position);
    int numSections = numberOfSections();
    int numPositionsInSection = numberOfRowsInSection(section);

    // False only for the last row of a section that is not the final one; every other row gets
    // true.
    boolean isLast = !((section != (numSections - 1)) && (positionInSection == (numPositionsInSection - 1)));

    Glossary glossary = (Glossary) this.getItem(position);
    boolean isExpanded = (wordExpanded != null && wordExpanded.equals(glossary.getWord()));

    cell.setup(glossary, isExpanded, isLast);
    // Tagged with the word so a row view can be tied back to its entry.
    cell.setTag(glossary.getWord());

    // Header
    boolean isSectionHeader = (getPositionForSection(section) == position);
    this.bindSectionHeader(cell, position, isSectionHeader);

    return cell;
  }

  @Override
  public String getSectionText(int Position) {
    return getSections()[getSectionForPosition(Position)];
  }

  @Override
  public String getSectionIdentifier(Object obj) {
    // Keys are single upper-case letters, e.g. "apple" goes under "A".
    return ((Glossary) obj).getWord().substring(0, 1).toUpperCase(Locale.UK);
  }

  public void replaceCurrentDataBy(List<? extends Object> data) {
    super.replaceCurrentDataBy(data, this.getComparatorSection(), this.getComparatorRow());
  }

  /*
    * Comparator
    */
  private Comparator<Pair<String, List<? extends Object>>> getComparatorSection() {
    // Letters sort ascending, so "A" comes before "B".
    return new Comparator<Pair<String, List<? extends Object>>>() {
      @Override
      public int compare(Pair<String, List<? extends Object>> o1, Pair<String, List<? extends Object>> o2) {
        return String.valueOf(o1.first).compareTo(String.valueOf(o2.first));
      }
    };
  }

  private Comparator<Object> getComparatorRow() {
    return new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        // The compare is case-sensitive, so inside section A "Apple" sorts before "apple".
        return String.valueOf(((Glossary) o1).getWord()).compareTo(String.valueOf(((Glossary) o2).getWord()));
      }
    };
  }

  public void insertDataInList(List<? extends Object> listData) {
    // Both comparators are fixed, so the order never depends on adapter state.
    super.insertDataInList(listData, this.getComparatorSection(), this.getComparatorRow());
  }

}
