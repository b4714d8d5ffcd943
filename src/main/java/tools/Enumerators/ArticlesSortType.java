package tools.Enumerators;

/**
 * Enumerator used to specify the type of sorting required for a list of articles
 */

public enum ArticlesSortType {
    ArticlesSortTypeDate,
    ArticlesSortTypeRegion,
    ArticlesSortTypeCategory,
    ArticlesSortTypeHistory,
    ArticlesSortTypeIssue,
    /**
     * ArticleSortTypeNone lacks the plural prefix of the other constants; use the name as spelled.
     */
    ArticleSortTypeNone
}
