package tools.Enumerators;

/**
 * Enumerator used to indicate which app variant is being built
 */

public enum AppType {
    /**
     * Compared in Helpers to choose the search highlight colour.
     */
    AppTypeGMT, AppTypeGM, AppTypeLNG
}
