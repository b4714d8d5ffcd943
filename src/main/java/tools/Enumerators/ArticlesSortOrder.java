package tools.Enumerators;

/**
 * Enumerator used to specify the sort order of articles
 */

public enum ArticlesSortOrder {
    /**
     * ASC and DESC are the only directions; there is no unsorted value.
     */
    ArticlesSortOrderASC, ArticlesSortOrderDESC
}
