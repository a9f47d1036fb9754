package com.telsaren.gallery.methods;

/**
 * The screens the host activity can open through OnFragmentChange.
 */
public enum FragmentPosition {
    MAIN_PHOTO_VIDEO,
    FULL_VIEW_PHOTOS,
    CREATE_MEMORIES,
    EDIT_MEMORIES,
    FULL_VIEW_MEMORIES,
    FULL_VIEW_FAVOURITE,
    FAVOURITE,
    FULL_VIEW_CLOUD,
    PRIVATE,
    PRIVATE_TAB,
    FORGOT_PASSWORD,
    PRIVATE_FOLDER_PHOTOS,
    PRIVATE_FULL_VIEW_PHOTOS,
    PRIVATE_FOLDER_VIDEO,
    PRIVATE_FULL_VIEW_VIDEOS,
    FILE_EXPLORE
}
