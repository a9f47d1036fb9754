package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Drive Android API's MetadataBuffer: the items a query found.
 */
public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }
}
