package com.telsaren.gallery.methods;

/**
 * A tap on a list item, given by its position.
 */
public interface RecyclerClick {
    void onClick(int position);
}
