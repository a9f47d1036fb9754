/*
 * A mutable holder for one video folder with no behaviour of its own: each field is null or false
 * until its setter runs, and the list getters return the stored lists themselves.
 */
package com.telsaren.gallery.model;

import java.util.ArrayList;

/**
 * One video folder (MainActivity.ArrayListVideo): bucket name and parallel lists of paths, thumb paths and durations (ms).
 */
public class Model_Videos {

    private String str_foldername;
    private String str_thumb;
    private boolean boolean_selected;
    /**
     * The path, thumbnail and duration lists are three independent objects. An index into one
     * matches the others only if the code that fills them adds entries in the same order, since
     * nothing here checks their lengths.
     */
    private ArrayList<String> all_videopath;
    private ArrayList<String> allVideoPathThumb;
    private ArrayList<String> vidDuration;

    public String getStr_foldername() {
        return str_foldername;
    }

    public void setStr_foldername(String str_foldername) {
        this.str_foldername = str_foldername;
    }

    public void setStr_thumb(String str_thumb) {
        this.str_thumb = str_thumb;
    }

    public void setBoolean_selected(boolean boolean_selected) {
        this.boolean_selected = boolean_selected;
    }

    public ArrayList<String> getAll_videopath() {
        return all_videopath;
    }

    public void setAll_videopath(ArrayList<String> all_videopath) {
        this.all_videopath = all_videopath;
    }

    public ArrayList<String> getAllVideoPathThumb() {
        return allVideoPathThumb;
    }

    public void setAllVideoPathThumb(ArrayList<String> allVideoPathThumb) {
        this.allVideoPathThumb = allVideoPathThumb;
    }

    public ArrayList<String> getVidDuration() {
        return vidDuration;
    }

    public void setVidDuration(ArrayList<String> vidDuration) {
        this.vidDuration = vidDuration;
    }
}
