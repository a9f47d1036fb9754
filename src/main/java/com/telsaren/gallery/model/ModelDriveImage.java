package com.telsaren.gallery.model;

/**
 * One downloaded Drive image (MainActivity.DriveImgsArrayList): its local path.
 */
public class ModelDriveImage {

    private String bitmapImagePath;

    public String getBitmapImagePath() {
        return bitmapImagePath;
    }

    public void setBitmapImagePath(String bitmapImagePath) {
        this.bitmapImagePath = bitmapImagePath;
    }
}
