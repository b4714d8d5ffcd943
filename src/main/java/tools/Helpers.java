/*
 * Static helpers for screen metrics, dates, device naming and search-term highlighting in HTML
 * text. scanAndHighlightKeywords is the main path: it finds each occurrence of each search word in
 * a lowercased copy of the text, merges overlapping or touching matches held as Points (x = start,
 * y = length) using compareRange, sorts them with orderArrayOfRanges, and wraps each remaining
 * range in a coloured span on the original text. rangeOfStringBefore and rangeOfStringAfter look
 * for the nearest "<" and ">" within 100 characters so matches inside a tag are left alone. The
 * status bar height and highlight colour come from the BaseActivity and SettingsManager
 * singletons.
 */
package tools;

import android.graphics.Point;
import android.os.Build;

import background.SettingsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tools.Enumerators.AppType;

import ui.Activities.BaseActivity;

public class Helpers {

    public static int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, in which case
        // the method returns 0.
        int resourceId = BaseActivity.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = BaseActivity.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static Date getTodayLastYear() {
        // Dates follow the London calendar; going back a year from 29 February lands on 28
        // February.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        cal.add(Calendar.YEAR, -1);
        Date result = cal.getTime();
        System.out.println("Today last year " + result);
        return result;
    }


    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive check, so maker "Google" with model "Pixel 5" gives "Google Pixel 5",
        // while a model that already starts with the maker is returned alone.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character is changed; the rest of the string keeps its case.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // Ranges are Points: x is the start index, y is the length

    public enum RangeComparison {
        /**
         * In each picture "[]" is range 1 and "{}" is range 2.
         */
        Range1FullyOutsideRange2,               // " [] {} "
        Range1FullyInsideRange2,             // " {[]} "
        Range1StartOutsideFinishInsideRange2,   // " [{]} "
        Range1StartInsideFinishOutsideRange2,  // " {[} ] "
        Range1StartOutsideFinishOutsideRange2,  // " [{}] "
        RangeComparisonProblem
    }

    // Used to highlight all the search words in text
    public static String scanAndHighlightKeywords(String text, List<String> searchWords) {

        String textOriginal = text;
        // Matching runs on this lowercased copy, while tags are inserted into the original; search
        // words are used as given, not lowercased.
        text = text.toLowerCase(Locale.UK);

        List<Point> indexes = new ArrayList<Point>();
        for (String searchWord : searchWords) {
            int pos = 0;
            // The search resumes after each match, so overlapping hits of one word are found once:
            // "aa" in "aaa" matches only at 0.
            while ((pos = text.indexOf(searchWord, pos)) != -1) {
                boolean add = true;
                Point r1 = new Point(pos, searchWord.length());
                for (int i = 0; i < indexes.size(); i++) {
                    Point r2 = indexes.get(i);
                    RangeComparison result = compareRange(r1, r2);
                    // A match touching or overlapping a stored range is not appended; the stored
                    // range is kept, replaced, or widened instead.
                    if (result != RangeComparison.Range1FullyOutsideRange2) {
                        add = false;
                        if (result == RangeComparison.Range1FullyInsideRange2) { // Ignore this range
                            break;
                        } else if (result == RangeComparison.Range1StartOutsideFinishOutsideRange2) { // add current range only
                            indexes.remove(i);
                            indexes.add(i, r1);
                        } else if (result == RangeComparison.Range1StartOutsideFinishInsideRange2) { // increase current range's length
                            indexes.remove(i);
                            indexes.add(i, new Point(r1.x, (r2.x - r1.x) + r2.y));
                        } else if (result == RangeComparison.Range1StartInsideFinishOutsideRange2) { // increase next range's length
                            indexes.remove(i);
                            indexes.add(i, new Point(r2.x, r2.y + ((r1.x + r1.y) - r2.x - r2.y)));
                        }
                    }
                }
                if (add) {
                    indexes.add(r1);
                }
                pos += searchWord.length();
            }
        }

        // Widening in the first pass can leave stored ranges overlapping each other, so this pass
        // merges pairs, removing the absorbed range and resetting i because removals shift the
        // list.
        indexes = orderArrayOfRanges(indexes);
        for (int i = 0; i < indexes.size(); i++) {
            Point r1 = indexes.get(i);
            for (int j = 0; j < indexes.size(); j++) {
                if (i != j) { // Not comparing with itself
                    Point r2 = indexes.get(j);
                    RangeComparison result = compareRange(r1, r2);
                    if (result != RangeComparison.Range1FullyOutsideRange2) {
                        if (result == RangeComparison.Range1FullyInsideRange2) {
                            indexes.remove(i);
                        } else if (result == RangeComparison.Range1StartOutsideFinishOutsideRange2) {
                            indexes.remove(j);
                        } else if (result == RangeComparison.Range1StartOutsideFinishInsideRange2) {
                            indexes.set(i, new Point(r1.x, (r2.x - r1.x) + r2.y));
                            indexes.remove(j);
                        } else if (result == RangeComparison.Range1StartInsideFinishOutsideRange2) {
                            indexes.set(i, new Point(r2.x, r2.y + ((r1.x + r1.y) - r2.x - r2.y)));
                            indexes.remove(j);
                        }
                        i = 0;
                        break;
                    }
                }
            }
        }
        indexes = orderArrayOfRanges(indexes);

        String highlightColor;
        // Only AppTypeGMT gets a different highlight colour; every other app type uses the same
        // red.
        if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT) {
            highlightColor = "#fdb924";
        } else if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGM) {
            highlightColor = "#FF0000";
        } else {
            highlightColor = "#FF0000";
        }

        String tagStart = "<span style=\"background-color:" + highlightColor + "\">";
        String tagEnd = "</span>";
        // Each wrap lengthens mText by both tags, so added shifts later ranges found on the
        // unmodified text; this only works because the ranges are sorted by ascending start.
        int added = 0;
        String mText = textOriginal;
        for (Point r : indexes) {

            // Skip matches that lie inside an HTML tag

            Point beforeR = null;
            Point firstBeforeR = null;
            Point afterR = null;
            Point firstAfterR = null;

            // Looks back up to 100 characters for the last ">" and the last "<", and forward for
            // the next "<" and ">", around the match.
            firstBeforeR = rangeOfStringBefore(">", text, r.x, 100);
            beforeR = rangeOfStringBefore("<", text, r.x, 100);

            firstAfterR = rangeOfStringAfter("<", text, r.x + r.y, 100);
            afterR = rangeOfStringAfter(">", text, r.x + r.y, 100);

            int beforeTest = -1;
            int afterTest = -1;

            if ((firstBeforeR != null) && (beforeR == null) ||
                    ((firstBeforeR != null) && (beforeR != null) && (firstBeforeR.x > beforeR.x))) {
                beforeTest = 1;
            } else if ((firstBeforeR == null) && (beforeR != null) ||
                    ((firstBeforeR != null) && (beforeR != null) && (firstBeforeR.x < beforeR.x))) {
                beforeTest = 0;
            }

            if ((firstAfterR != null) && (afterR == null) ||
                    ((firstAfterR != null) && (afterR != null) && (firstAfterR.x < afterR.x))) {
                afterTest = 0;
            } else if ((firstAfterR == null) && (afterR != null) ||
                    ((firstAfterR != null) && (afterR != null) && (firstAfterR.x > afterR.x))) {
                afterTest = 1;
            }

            // A nearer "<" behind and a nearer ">" ahead mean the match sits inside a tag, e.g.
            // "href" in "<a href=\"x\">", so it is left unwrapped.
            if ((beforeTest == 0) && (afterTest == 1)) {
                continue;
            }

            mText = mText.substring(0, r.x + added) + tagStart + mText.substring(r.x + added, r.x + r.y + added)
                    + tagEnd + mText.substring(r.x + r.y + added, mText.length());
            added += tagEnd.length() + tagStart.length();

        }
        return mText;
    }

    private static List<Point> orderArrayOfRanges(List<Point> array) {
        Collections.sort(array, new Comparator<Point>() {
            @Override
            public int compare(Point arg0, Point arg1) {
                // Orders by start only; ranges with equal starts compare as equal.
                return arg0.x == arg1.x ? 0 : arg0.x > arg1.x ? 1 : -1;
            }
        });
        return array;
    }

    private static RangeComparison compareRange(Point range1, Point range2) {

        // Ends are compared inclusively, so touching ranges count as overlapping: (0,3) against
        // (3,2) gives Range1StartOutsideFinishInsideRange2, and merging yields (0,5).
        if (((range1.x + range1.y) >= range2.x) && (range1.x <= (range2.x + range2.y))) {

            if ((range1.x >= range2.x) && ((range1.x + range1.y) <= (range2.x + range2.y))) {               // " {[]} " -> {[]}
                return RangeComparison.Range1FullyInsideRange2;
            } else if ((range1.x <= range2.x) && ((range1.x + range1.y) >= (range2.x + range2.y))) {   // " [{}] " -> []
                return RangeComparison.Range1StartOutsideFinishOutsideRange2;
            } else if ((range1.x < range2.x) && ((range1.x + range1.y) <= (range2.x + range2.y)) && ((range1.x + range1.y) >= range2.x)) {   // " [{]} " -> [{]
                return RangeComparison.Range1StartOutsideFinishInsideRange2;
            } else if ((range1.x >= range2.x) && ((range1.x + range1.y) > (range2.x + range2.y)) && (range1.x <= (range2.x + range2.y))) {  // " {[} ] " -> {[}
                return RangeComparison.Range1StartInsideFinishOutsideRange2;
            } else {
                return RangeComparison.RangeComparisonProblem;
            }

        } else {
            return RangeComparison.Range1FullyOutsideRange2;    // " [] {} "
        }
    }

    private static Point rangeOfStringAfter(String word, String inString, int afterPosition, int inRange) {

        // Returns the first occurrence at or after afterPosition that starts no more than inRange
        // characters later, or null.
        int pos = inString.indexOf(word, afterPosition);
        if ((pos != -1) && (pos <= (afterPosition + inRange))) {
            return new Point(pos, word.length());
        } else {
            return null;
        }
    }

    private static Point rangeOfStringBefore(String word, String inString, int beforePosition, int inRange) {

        int found = -1;
        // The window starts inRange characters before beforePosition, clamped to 0, and the loop
        // keeps the last occurrence at or before beforePosition.
        int start = beforePosition - inRange;
        if (start < 0) {
            start = 0;
        }

        while (true) {

            int pos = inString.indexOf(word, start);

            if ((pos != -1) && (pos <= beforePosition)) {
                start = pos + 1;
                found = pos;
            } else {
                break;
            }
        }

        Point r;
        if (found == -1) {
            r = null;
        } else {
            r = new Point(found, word.length());
        }
        return r;
    }
}
