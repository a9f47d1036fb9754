package com.telsaren.gallery.model;

import java.util.ArrayList;

/**
 * One day of photos (MainActivity.AllImagesList): the day, its image paths and its newest path.
 */
public class ListAllImage {

    private String dateTakenImage;
    private ArrayList<String> allimage;
    private String listAllImageDateWise;

    public String getDateTakenImage() {
        return dateTakenImage;
    }

    public void setDateTakenImage(String dateTakenImage) {
        this.dateTakenImage = dateTakenImage;
    }

    public ArrayList<String> getAllimage() {
        return allimage;
    }

    public void setAllimage(ArrayList<String> allimage) {
        this.allimage = allimage;
    }

    public void setListAllImageDateWise(String listAllImageDateWise) {
        this.listAllImageDateWise = listAllImageDateWise;
    }
}
