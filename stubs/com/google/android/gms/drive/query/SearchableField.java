package com.google.android.gms.drive.query;

/**
 * Stand-in for the Drive Android API's SearchableField: the item fields a query can test, by their key in the
 * local Drive store's item records.
 */
public final class SearchableField {
    public static final SearchableField TITLE = new SearchableField("title");
    public static final SearchableField MIME_TYPE = new SearchableField("mimeType");
    public static final SearchableField TRASHED = new SearchableField("trashed");
    public static final SearchableField PARENTS = new SearchableField("parent");

    final String key;

    private SearchableField(String key) {
        this.key = key;
    }
}
