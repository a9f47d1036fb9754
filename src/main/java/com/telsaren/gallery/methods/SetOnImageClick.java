package com.telsaren.gallery.methods;

/**
 * A tap on a full-size page: true hides the bars (full screen), false shows them.
 */
public interface SetOnImageClick {
    void onImgClick(boolean hide);
}
