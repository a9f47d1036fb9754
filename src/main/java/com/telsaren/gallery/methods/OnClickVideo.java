package com.telsaren.gallery.methods;

/**
 * A tap on a video, given by its path.
 */
public interface OnClickVideo {
    void onClick(String videoPath);
}
