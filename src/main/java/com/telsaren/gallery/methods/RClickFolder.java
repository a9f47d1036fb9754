package com.telsaren.gallery.methods;

/**
 * A tap on a folder of the file explorer, given by its path.
 */
public interface RClickFolder {
    void onClick(String path);
}
