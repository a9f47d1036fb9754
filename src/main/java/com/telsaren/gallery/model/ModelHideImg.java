/*
 * A mutable holder with no behaviour of its own: every field starts null and changes only through
 * its setter. Each list getter returns the stored list itself, so whoever edits that list edits
 * this folder.
 */
package com.telsaren.gallery.model;

import java.util.ArrayList;

/**
 * One private photo folder (MainActivity.hideImgArrayList): original paths, decrypted copies shown, and .enc paths.
 */
public class ModelHideImg {

    private String imagePath;
    private String imgLocation;
    private String folderName;
    private String imgBitmap;
    /**
     * The three folder lists are set independently, and nothing here checks that they match in
     * length or order. Code that reads them by a shared index must keep them aligned itself.
     */
    private ArrayList<String> folderImagePath;
    private ArrayList<String> folderImageBitmap;
    private ArrayList<String> folderImageEncPath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImgLocation(String imgLocation) {
        this.imgLocation = imgLocation;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(String imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public ArrayList<String> getFolderImagePath() {
        return folderImagePath;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setFolderImagePath(ArrayList<String> folderImagePath) {
        this.folderImagePath = folderImagePath;
    }

    public ArrayList<String> getFolderImageBitmap() {
        return folderImageBitmap;
    }

    public void setFolderImageBitmap(ArrayList<String> folderImageBitmap) {
        this.folderImageBitmap = folderImageBitmap;
    }

    public ArrayList<String> getFolderImageEncPath() {
        return folderImageEncPath;
    }

    public void setFolderImageEncPath(ArrayList<String> folderImageEncPath) {
        this.folderImageEncPath = folderImageEncPath;
    }
}
