/*
 * A plain data holder with no logic of its own; both fields stay null until their setters run.
 */
package com.telsaren.gallery.model;

import java.util.ArrayList;

/**
 * One memory: its name and the paths of its photos.
 */
public class Memories {

    private String memoriesName;
    private ArrayList<String> memoriesPath;

    public String getMemoriesName() {
        return memoriesName;
    }

    public void setMemoriesName(String memoriesName) {
        this.memoriesName = memoriesName;
    }

    /**
     * Hands back the stored list itself rather than a copy, so edits made through it change this
     * memory.
     */
    public ArrayList<String> getMemoriesPath() {
        return memoriesPath;
    }

    public void setMemoriesPath(ArrayList<String> memoriesPath) {
        this.memoriesPath = memoriesPath;
    }
}
