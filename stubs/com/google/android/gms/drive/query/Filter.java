package com.google.android.gms.drive.query;

import java.util.Properties;

/**
 * Stand-in for the Drive Android API's query Filter: tests an item record of the local Drive store.
 */
public interface Filter {
    boolean matches(Properties item);
}
