package com.telsaren.gallery.methods;

/**
 * A folder card selected (true) or deselected (false), given by its position.
 */
public interface SelectClick {
    void onClick(int position, boolean checked);
}
