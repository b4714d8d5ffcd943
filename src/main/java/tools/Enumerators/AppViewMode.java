package tools.Enumerators;

/**
 * Enumerator used to track where the user is within the app, e.g. Latest, Search, Category
 */

public enum AppViewMode {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() results.
     */
    AppViewModeLatest, AppViewModeSearch, AppViewModeFavourite, AppViewModeHistory, AppViewModeAbout,
    AppViewModeLogin, AppViewModeLibrary, AppViewModeIssue, AppViewModeAccount, AppViewModeArticle,
    AppViewModeGlossary, AppViewModeMyFilters, AppViewModeFilteredList, AppViewModeNone
}
