/*
 * A mutable holder with no behaviour of its own: each field is null until it is set, and the list
 * getters return the stored lists themselves rather than copies.
 */
package com.telsaren.gallery.model;

import java.util.ArrayList;

/**
 * One private video folder (MainActivity.hideVideoArrayList): original paths and the copies in .VideoFolder.
 */
public class ModelPrivateVideo {

    private String sourceLocation;
    private String destinationLocation;
    private String folderName;
    /**
     * The source and destination lists are set separately and never compared here. Code that pairs
     * an original with its copy by index must keep both lists in the same order and length.
     */
    private ArrayList<String> folderSourceLocation;
    private ArrayList<String> folderDestnLocation;

    public String getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(String sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    public void setDestinationLocation(String destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<String> getFolderSourceLocation() {
        return folderSourceLocation;
    }

    public void setFolderSourceLocation(ArrayList<String> folderSourceLocation) {
        this.folderSourceLocation = folderSourceLocation;
    }

    public ArrayList<String> getFolderDestnLocation() {
        return folderDestnLocation;
    }

    /**
     * Keeps the caller's list reference as given.
     */
    public void setFolderDestnLocation(ArrayList<String> folderDestnLocation) {
        this.folderDestnLocation = folderDestnLocation;
    }
}
