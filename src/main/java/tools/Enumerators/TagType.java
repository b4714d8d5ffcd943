package tools.Enumerators;

/**
 * Enumerator use to specify the tag type required, e.g. region, category, date, etc
 */

public enum TagType {
    /**
     * Unlike PageType, these constants carry no numeric value.
     */
    TagTypeRegion, TagTypeCategory, TagTypeDate, TagTypeIssue
}
