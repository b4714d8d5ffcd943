package tools.Enumerators;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumerator use to specify the page type required, e.g. latest articles, search,
 * category, region, etc
 */

public enum PageType {
    /**
     * The numbers are explicit, so fromInt does not change if constants are reordered. The numbers
     * must be unique, or the map keeps only the last one.
     */
    PageTypeLatest(1), PageTypeSearch(2), PageTypeCategory(3), PageTypeRegion(4), PageTypeNone(-1);

    private final int value;
    private PageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // Lookup from int value to enum

    private static final Map<Integer, PageType> intToEnumMap =
            new HashMap<Integer, PageType>();

    /**
     * Unknown numbers such as 0 or 5 give PageTypeNone rather than null.
     */
    public static PageType fromInt(int i) {
        PageType pt = intToEnumMap.get(i);
        if (pt == null) {
            return PageTypeNone;
        }
        else {
            return pt;
        }
    }

    static {
        // The map is declared above this block, so it already exists when the block fills it.
        for (PageType type : PageType.values()) {
            intToEnumMap.put(type.getValue(), type);
        }
    };
}
