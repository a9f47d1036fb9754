package com.telsaren.gallery.methods;

/**
 * A photo selected (true) or deselected (false), given by its path.
 */
public interface SelectedPhotosClick {
    void onClick(String path, boolean checked);
}
