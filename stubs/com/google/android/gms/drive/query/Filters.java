package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;

import java.util.Properties;

/**
 * Stand-in for the Drive Android API's Filters: equality, parent folder and "and" of filters.
 */
public final class Filters {

    private Filters() {
    }

    public static Filter and(final Filter filter, final Filter... additionalFilters) {
        return new Filter() {
            @Override
            public boolean matches(Properties item) {
                if (!filter.matches(item)) {
                    return false;
                }
                for (Filter other : additionalFilters) {
                    if (!other.matches(item)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static Filter eq(final SearchableField field, final Object value) {
        return new Filter() {
            @Override
            public boolean matches(Properties item) {
                // Unlike the real Drive filter, which tests item metadata, this compares the
                // value's string form with the record's stored text.
                return String.valueOf(value).equals(item.getProperty(field.key));
            }
        };
    }

    public static Filter in(final SearchableField field, final DriveId value) {
        return new Filter() {
            @Override
            public boolean matches(Properties item) {
                return value.getResourceId().equals(item.getProperty(field.key));
            }
        };
    }
}
