package com.telsaren.gallery.methods;

import android.os.Bundle;

/**
 * Implemented by the host activity: opens the screen for the given position with its arguments (may be null).
 */
public interface OnFragmentChange {
    void onFragmentChange(FragmentPosition position, Bundle bundle);
}
